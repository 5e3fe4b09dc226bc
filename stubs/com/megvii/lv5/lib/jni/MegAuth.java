package com.megvii.lv5.lib.jni;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the liveness SDK's native licence module (in libmegface / libfaceidlivenessv5).
 * Its licences are signed with the maker's keys, which are not here: every licence check
 * refuses and no licence is ever held.
 */
public class MegAuth {
    private static String licencePath = "";

    /** Directory where an accepted licence would be kept. */
    public static void nativeSetLicencePath(String path) {
        licencePath = path;
    }

    /**
     * The auth message of a licence request: Base64 (NO_WRAP) of a JSON object with the request
     * id, the SDK version and the licence directory.
     */
    public static String nativeGetContext(String requestId, String version) {
        try {
            JSONObject context = new JSONObject();
            context.put("request_id", requestId);
            context.put("sdk_version", version);
            context.put("licence_path", licencePath);
            return Base64.encodeToString(context.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            return "";
        }
    }

    /** The model's licence can't be verified without the maker's key: refused. */
    public static boolean nativeCheckModelLicence(byte[] model, String licence, String packageName) {
        return false;
    }

    /** A licence from the licence server can't be verified without the maker's key: refused. */
    public static boolean nativeSetLicence(String licence) {
        return false;
    }

    /** No licence is ever held, so none has time left. */
    public static long nativeGetLicenceTimeLeft() {
        return 0;
    }
}
