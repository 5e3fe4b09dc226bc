package com.megvii.lv5.lib.jni;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the liveness SDK's native delta packer. The maker's encoding is not here: a delta
 * is deflated (zlib) instead, which decodeDelta undoes.
 */
public class MegDelta {

    public static byte[] encodeDelta(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** The bytes encodeDelta was given, or null for bytes it did not make. */
    public static byte[] decodeDelta(byte[] delta) {
        Inflater inflater = new Inflater();
        inflater.setInput(delta);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /**
     * A delta without video: the track record, the packed parameters and the picture data as the
     * JSON fields track, params and image, encoded and then Base64 (NO_WRAP).
     */
    public static String getDeltaWithoutVideo(String trackData, String params, String picData) {
        JSONObject delta = new JSONObject();
        try {
            delta.put("track", trackData);
            delta.put("params", params);
            delta.put("image", picData);
        } catch (JSONException e) {
            return "";
        }
        byte[] encoded = encodeDelta(delta.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }
}
