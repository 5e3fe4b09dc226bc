/*
 * Turns the licence server's answer into either the start of detection or a reported failure.
 * onSuccess first hands the licence string to MegAuth; only when it is accepted does it save the
 * config and open GrantActivity with the liveness type, the caller's LivenessConfig and the video
 * key. Every failure, whether network, parse or refusal, goes to the shared Reporter, which passes
 * it to the app's DetectCallback.
 */
package sdk.liveness.internal.detect.state;

import android.content.Intent;

import com.megvii.lv5.sdk.detect.guide.GrantActivity;

import com.megvii.lv5.lib.jni.MegAuth;
import com.megvii.lv5.sdk.api.LivenessConfig;

import liveness.core.sdk.impl.network.ResponseCallback;
import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.util.LivenessStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the licence request. The server's answer is JSON with "license" (handed to MegAuth),
 * "liveness_type" and "config" (the settings the screens read, saved through LivenessUtil).
 * With the licence accepted it opens GrantActivity; every other outcome is reported.
 */
public class LicenseCallback implements ResponseCallback {
    private final Reporter reporter;
    /** The AES key sent with the request; the detection screens encrypt the video with it. */
    private final String videoKey;
    private final LivenessConfig config;

    public LicenseCallback(Reporter reporter, String videoKey, LivenessConfig config) {
        this.reporter = reporter;
        this.videoKey = videoKey;
        this.config = config;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // A missing "license" key throws JSONException and ends in the catch below, reported
            // as LICENSE_REFUSED with the parse message as detail.
            if (!MegAuth.nativeSetLicence(answer.getString("license"))) {
                reporter.reportStatusDetail(LivenessStatus.LICENSE_REFUSED, "license", "");
                return;
            }
            // The config is saved before the screen starts so the screens read the new settings; a
            // missing "config" or "liveness_type" after an accepted licence is reported as a bad
            // answer while the licence stays set in MegAuth.
            LivenessUtil.saveConfig(reporter.context, answer.getJSONObject("config"));
            Intent intent = new Intent(reporter.context, GrantActivity.class);
            intent.putExtra("liveness_type", answer.getInt("liveness_type"));
            intent.putExtra("detect_config", config);
            intent.putExtra("videoKey", videoKey);
            // NEW_TASK is needed because reporter.context is an application context, not an
            // Activity, and Android requires it to start an activity from there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reporter.context.startActivity(intent);
        } catch (JSONException e) {
            reporter.reportStatusDetail(LivenessStatus.LICENSE_REFUSED, "bad answer: " + e.getMessage(), "");
        }
    }

    /**
     * No answer is a network error; an answer with an error status is the server refusing, with
     * its status and reason as the detail.
     */
    @Override
    public void onFailure(int code, byte[] errorArray) {
        // A negative code comes from NetworkClient.onFailure when no HTTP response arrived.
        if (code < 0) {
            reporter.reportStatus(LivenessStatus.NETWORK_ERROR);
        } else {
            // The body is decoded with the platform charset, e.g. code 403 with body expired gives
            // the detail "403 expired".
            reporter.reportStatusDetail(LivenessStatus.LICENSE_REFUSED, code + " " + new String(errorArray), "");
        }
    }
}
