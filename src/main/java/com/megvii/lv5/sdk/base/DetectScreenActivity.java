/*
 * Base screen for liveness detection that ties a DetectPresenter, used as the detector, to its
 * views and turns the detector's callbacks into prompts, a countdown and a progress bar. onCreate
 * reads the extras before the base class prepares the detector, and setCameraReady starts
 * detection once. onDetectFinish packs track data, outcome and packed file into a delta and
 * uploads it, and report delivers one outcome and closes. Callbacks may arrive off the UI thread,
 * so each one that touches views posts to it, and report is synchronized.
 */
package com.megvii.lv5.sdk.base;

import app.liveness.core.sdk.camera.CameraController;
import app.liveness.core.sdk.config.DetectParams;
import app.liveness.core.sdk.detect.DetectView;
import app.liveness.core.sdk.server.ServerConfig;
import app.liveness.core.sdk.track.TrackEvent;
import app.liveness.core.sdk.view.PreviewView;
import liveness.core.sdk.impl.util.TrackReporter;
import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.network.NetworkClient;
import sdk.liveness.internal.detect.util.LivenessStatus;
import sdk.liveness.internal.detect.util.ResourceUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.lv5.lib.jni.MegDelta;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.api.LivenessConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the action and flash detection screens share: started with the extras detectConfig,
 * livenessType and videoKey, they show the camera preview, the prompts, the progress and a close
 * control. Detection starts once the preview shows. At its end the packed result goes to the
 * config's host; every outcome reaches the DetectCallback once, then the screen closes.
 */
public abstract class DetectScreenActivity<P extends DetectPresenter> extends DetectBaseActivity<P>
        implements DetectView {
    /**
     * Required: onCreate reads its biz token at once.
     */
    public LivenessConfig detectConfig;
    /**
     * Defaults to 2 and indexes TrackEvent.DETECT_TYPES in onDetectFinish, so it must lie within
     * that array.
     */
    public int livenessType;
    public String videoKey;
    public DetectParams detectParams;

    public TextView promptView;
    public TextView timeView;
    public ProgressBar progressBar;
    public View rootView;

    /**
     * Set once when detection starts so a later ready signal does not start it again.
     */
    private boolean detecting;
    /**
     * Set by the first report; it blocks later reports and keeps detection from starting
     * afterwards.
     */
    private boolean reported;
    /**
     * Milliseconds at which detection started, used for the duration in onDetectFinish.
     */
    private long startTime;
    /**
     * The running timer, if any; each startCountdown replaces it.
     */
    private CountDownTimer countDown;

    /** The packed result file, null when no file was kept. */
    public abstract String getPackedPath();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The detector reads these while DetectBaseActivity.onCreate prepares it.
        Intent intent = getIntent();
        detectConfig = (LivenessConfig) intent.getSerializableExtra("detectConfig");
        livenessType = intent.getIntExtra("livenessType", 2);
        videoKey = intent.getStringExtra("videoKey");
        detectParams = new DetectParams();
        // Throws NullPointerException when the detectConfig extra is absent.
        detectParams.bizToken = detectConfig.getBizToken();
        detectParams.detectType = livenessType;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Writes into a shared static config, so the upload URL follows the screen opened most
        // recently.
        ServerConfig.Holder.config.uploadUrl = detectConfig.getHost() + NetworkClient.UPLOAD_PATH;
    }

    @Override
    public void initViews() {
        rootView = findViewById(R.id.rl_megvii_liveness_root);
        // backgroundColor1 and the other colour fields are resource ids passed to getColor; the
        // size fields are pixels, given with COMPLEX_UNIT_PX.
        rootView.setBackgroundColor(getResources().getColor(backgroundColor1));
        promptView = findViewById(R.id.tv_megvii_liveness_prompt);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, remindTextSize);
        promptView.setTextColor(getResources().getColor(beforeLookMirrorRemindTextColor));
        timeView = findViewById(R.id.tv_megvii_liveness_time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTimeTextSize);
        timeView.setTextColor(getResources().getColor(actionTimeTextColor));
        progressBar = findViewById(R.id.pb_megvii_liveness_progress);
        // The bar starts in progressBarColor; updateDetectState tints it on failure.
        progressBar.getProgressDrawable().setTint(getResources().getColor(progressBarColor));
        ImageView close = findViewById(R.id.iv_megvii_liveness_close);
        close.setImageResource(closeRes);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close acts as the back key: stop, drop the track data, report a cancel.
                cancel();
            }
        });
    }

    @Override
    public LivenessConfig getConfig() {
        return detectConfig;
    }

    @Override
    public DetectParams getDetectParams() {
        return detectParams;
    }

    @Override
    public String getVideoEncryptKey() {
        // Gives an empty key when the extra was absent.
        return videoKey == null ? "" : videoKey;
    }

    /**
     * Hands the camera and the state listener to the preview view in the layout.
     */
    @Override
    public void bindCamera(CameraController camera, PreviewView.StateListener listener) {
        ((PreviewView) findViewById(R.id.megvii_liveness_preview)).bind(camera, listener);
    }

    @Override
    public void setCameraReady(boolean ready) {
        // Starts at most once and never after an outcome; a false ready does not stop a running
        // detection.
        if (ready && !detecting && !reported) {
            detecting = true;
            startTime = System.currentTimeMillis();
            getDetector().startDetect();
        }
    }

    @Override
    public void showPrompt(final int kind, final int code) {
        // Posted to the UI thread so the detector can call this from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Kind 4 shows the wait prompt and ignores code; every other kind maps code
                // through getPromptText.
                if (kind == 4) {
                    // Two-step lookup: the key string holds a resource name, and ResourceUtil
                    // turns that name into the id of the text shown.
                    setPrompt(getString(ResourceUtil.from(DetectScreenActivity.this).getStringId(
                            getString(R.string.key_liveness_home_promptWait_text))), normalRemindTextColor);
                } else {
                    setPrompt(getPromptText(code), normalRemindTextColor);
                }
            }
        });
    }

    public void setPrompt(String text, int colorId) {
        promptView.setText(text);
        promptView.setTextColor(getResources().getColor(colorId));
    }

    /** The progress bar: the share of the actions done, or of the flashing; red on a failure. */
    @Override
    public void updateDetectState(final int step, final int index, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (step == 3) {
                    // With 2 of 3 actions done this gives 2 x 100 / 3 = 66; Math.max keeps a zero
                    // actionCount from dividing by zero.
                    progressBar.setProgress(index * 100 / Math.max(1, detectParams.actionCount));
                } else if (step == 1) {
                    // Step 1 passes index through as the percentage.
                    progressBar.setProgress(index);
                } else if (step == 6) {
                    progressBar.setProgress(100);
                    // Any non-zero result tints the bar, and nothing here tints it back.
                    if (result != 0) {
                        progressBar.getProgressDrawable().setTint(LivenessUtil.progressFailureColor);
                    }
                } else {
                    // Any other step empties the bar.
                    progressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onStepChanged(int step) {
    }

    /** The prompt of an action type: 1 blink, 2 open mouth, 3 shake, 4 nod. */
    @Override
    public void onActionChanged(int index, final int type) {
        // type - 1 picks the prompt, so the array order must follow types 1 to 4.
        final int[] keys = {R.string.key_liveness_home_promptBlink_text,
                R.string.key_liveness_home_promptOpenMouth_text,
                R.string.key_liveness_home_promptShakeHead_text,
                R.string.key_liveness_home_promptNod_text};
        // Types outside 1 to 4 leave the prompt unchanged.
        if (type < 1 || type > keys.length) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPrompt(getString(ResourceUtil.from(DetectScreenActivity.this).getStringId(
                        getString(keys[type - 1]))), actionRemindTextColor);
            }
        });
    }

    @Override
    public void onActionsCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the timer on the UI thread because stopCountdown writes to timeView.
                stopCountdown();
            }
        });
    }

    @Override
    public void onStepTimeout() {
        // Detection stops first so nothing more arrives before the failure is reported.
        getDetector().stopDetect();
        report(LivenessStatus.LIVENESS_FAILURE, "white_balance_timeout", "");
    }

    @Override
    public void startCountdown(final long millis) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels any earlier timer so only one writes to timeView.
                stopCountdown();
                countDown = new CountDownTimer(millis, 1000) {
                    @Override
                    public void onTick(long left) {
                        // Rounds the remaining time up: 2500 ms shows (2500 + 999) / 1000 = 3s.
                        timeView.setText((left + 999) / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        timeView.setText("");
                    }
                }.start();
            }
        });
    }

    private void stopCountdown() {
        // Works with no timer running; the time text is blanked either way.
        if (countDown != null) countDown.cancel();
        countDown = null;
        timeView.setText("");
    }

    /**
     * Packs the delta (the session's track events, the outcome and the packed result in Base64)
     * and uploads it. A failure is reported at once; a pass when the upload has gone through.
     */
    @Override
    public void onDetectFinish(int resultCode) {
        String type = TrackEvent.DETECT_TYPES[livenessType];
        // Milliseconds since setCameraReady started detection.
        int duration = (int) (System.currentTimeMillis() - startTime);
        // No packed file, or one that cannot be read, gives an empty packed string.
        byte[] bytes = getPackedPath() == null ? null : LivenessUtil.readFile(getPackedPath());
        // NO_WRAP keeps the Base64 on one line.
        String packed = bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
        String outcome;
        try {
            // For example {"type":<type>,"result":0,"duration":5200}; a JSON failure leaves the
            // outcome empty.
            outcome = new JSONObject().put("type", type).put("result", resultCode)
                    .put("duration", duration).toString();
        } catch (JSONException e) {
            outcome = "";
        }
        String trackData = TrackReporter.getTrackData();
        // Cleared right after reading so the next session starts with no events.
        TrackReporter.clear();
        String delta = MegDelta.getDeltaWithoutVideo(trackData, outcome, packed);
        // resultCode indexes FAIL_NAMES for the failure detail, so it must lie within that array;
        // the delta is still uploaded afterwards.
        if (resultCode != 0) {
            report(LivenessStatus.LIVENESS_FAILURE, TrackEvent.FAIL_NAMES[resultCode], "");
        }
        getDetector().uploadDelta(type, duration, delta, resultCode);
    }

    @Override
    public void onDeltaUploaded(boolean success) {
        if (success) {
            // A pass hands on the packed path, or an empty string when there is none.
            report(LivenessStatus.LIVENESS_FINISH, "", getPackedPath() == null ? "" : getPackedPath());
        } else {
            // A failed upload turns the pass into a network error.
            report(LivenessStatus.NETWORK_ERROR, "upload", "");
        }
    }

    /** Reports the first outcome only, then closes the screen. */
    public synchronized void report(LivenessStatus status, String detail, String result) {
        // Synchronized with this flag so concurrent callbacks deliver one outcome; the rest are
        // dropped.
        if (reported) return;
        reported = true;
        detectState.reportStatusDetail(status, detail, result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish runs on the UI thread whichever thread reported.
                finish();
            }
        });
    }

    public void cancel() {
        getDetector().stopDetect();
        // Track events are dropped so they do not carry into the next session.
        TrackReporter.clear();
        report(LivenessStatus.USER_CANCEL, "", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            // Consumed here so the back key goes only through cancel and its report.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so it stops ticking once the screen goes.
        stopCountdown();
        // A failed prepare leaves no camera to release.
        if (getDetector() != null && getDetector().cameraController != null) {
            // Detection stops before release so the camera and queues are not torn down under it.
            getDetector().stopDetect();
            getDetector().release();
        }
        super.onDestroy();
    }
}
