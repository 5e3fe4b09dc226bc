/*
 * Checks the liveness SDK's start-up validation by calling startDetection with configs that each
 * lack one more setting, then comparing the single outcome sent to onErrorWithDetail. start()
 * clears the list, idles the main looper so posted reports arrive, and requires exactly one
 * report. The last two tests show that a model file on disk, and a licence taken from a server's
 * answer, both end in refusal and never open a screen.
 */
package com.megvii.lv5.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.liveness.internal.detect.state.LicenseCallback;
import sdk.liveness.internal.detect.state.Reporter;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectorTest {
    /** Nothing listens here: a start that got as far as the network would fail. */
    private static final String NO_HOST = "http://127.0.0.1:9";
    /**
     * Expected both for an empty model path and for a model the licence check rejects.
     */
    private static final String MODEL_ERROR = "1002 ILLEGAL_PARAMETER:{MegLiveDetectConfig:modelPath}";

    /** What MainActivity's onErrorWithDetail is given (it answers 成功 only for 1000). */
    private final List<String> outcomes = new ArrayList<>();
    private final DetectCallback callback = new DetectCallback() {
        @Override public void onError(int errorCode, String detailInfo) {}
        @Override public void onErrorWithDetail(int errorCode, String detailInfo, String result) {
            // Only the detailed callback records anything, so a success would leave the list empty
            // and fail start()'s size check.
            outcomes.add(errorCode + " " + detailInfo);
        }
        @Override public void onSuccess(String result) {}
    };
    private Activity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static LivenessConfig config(String apiKey, String bizToken, String host, String modelPath) {
        LivenessConfig config = new LivenessConfig();
        config.setApiKey(apiKey);
        config.setBizToken(bizToken);
        config.setHost(host);
        config.setModelPath(modelPath);
        return config;
    }

    /** Starts as MainActivity does and gives the one outcome reported. */
    private String start(LivenessConfig config) {
        outcomes.clear();
        LivenessDetector.getInstance().startDetection(activity, config, callback);
        // Idling delivers anything the detector posted to the main looper before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The list itself is the failure message, so an unexpected outcome is printed.
        assertEquals(outcomes.toString(), 1, outcomes.size());
        return outcomes.get(0);
    }

    @Test
    public void checksStopAtTheFirstMissingSettingInOrder() {
        LivenessConfig config = new LivenessConfig();
        // With a null callback there is nowhere to report, and nothing is recorded.
        LivenessDetector.getInstance().startDetection(activity, config, null);
        assertTrue(outcomes.isEmpty());
        // A null context is reported at once; the list is read without idling.
        LivenessDetector.getInstance().startDetection(null, config, callback);
        assertEquals("1002 ILLEGAL_PARAMETER:{Context}", outcomes.get(0));
        assertEquals("1002 ILLEGAL_PARAMETER:{MegLiveDetectConfig}", start(null));
        assertEquals("1002 ILLEGAL_PARAMETER:{MegLiveDetectConfig:apiKey}", start(config));
        config.setApiKey("key");
        // Host and model path are set here so that bizToken is the only missing setting at the
        // next check.
        config.setHost(NO_HOST);
        config.setModelPath("/no/model.bin");
        // Checks run in a fixed order: Context, config, apiKey, bizToken, host, then modelPath;
        // each step fills in one setting so the next one is reported.
        assertEquals("1002 ILLEGAL_PARAMETER:{MegLiveDetectConfig:bizToken}", start(config));
        config.setBizToken("biz-1");
        config.setHost("");
        assertEquals("1002 ILLEGAL_PARAMETER:{MegLiveDetectConfig:host}", start(config));
        config.setHost(NO_HOST);
        config.setModelPath("");
        assertEquals(MODEL_ERROR, start(config));
    }

    @Test
    public void modelLicenceRefusesAModelInPlace() throws Exception {
        File model = new File(activity.getFilesDir(), "faceidmodel.bin");
        // The model path points at a real file, so the refusal can't come from a missing file.
        Files.write(model.toPath(), new byte[]{1, 2, 3, 4});
        assertEquals(MODEL_ERROR, start(config("key", "biz-1", NO_HOST, model.getPath())));
    }

    @Test
    public void aLicenceInTheServersAnswerIsStillRefused() {
        Reporter reporter = Reporter.EventReporter.INSTANCE;
        // The licence callback reports through the shared reporter singleton, so the reporter's
        // callback and context are set first.
        reporter.callback = callback;
        reporter.context = activity.getApplicationContext();
        LicenseCallback licenceCallback = new LicenseCallback(reporter, "a2V5", config("key", "biz-1", NO_HOST, "m"));
        // A licence in a server's answer still has to pass the licence module, which refuses it.
        licenceCallback.onSuccess("{\"license\":\"L\",\"liveness_type\":2,\"config\":{}}");
        assertEquals("[1007 LICENSE_REFUSED:{license}]", outcomes.toString());
        // Refusal stops before any detection screen is started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
