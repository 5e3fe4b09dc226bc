package com.megvii.lv5.lib.jni;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the liveness SDK's native delta packer. The maker's encoding is not here: a delta
 * is deflated (zlib) instead.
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
