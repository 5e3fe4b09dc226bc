/*
 * Flash and still liveness screen. It pairs a FlashLivenessDetector with a FlashDetector and tints
 * the progress bar. For each flash frame it repaints the whole screen in the colour the detector
 * picks, and on dark colours it switches the prompt text and close icon to their light variants so
 * they stay readable.
 */
package com.megvii.lv5.sdk.detect.color;

import android.graphics.Color;
import android.widget.ImageView;

import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.base.DetectScreenActivity;

/**
 * Flash liveness (type 3) and still liveness (type 1): after the mirror step the screen's
 * colour flashes (type 3 only) while FlashDetector watches the face.
 */
public class FlashLivenessActivity extends DetectScreenActivity<FlashLivenessDetector> {

    @Override
    public FlashLivenessDetector createDetector() {
        FlashLivenessDetector detector = new FlashLivenessDetector();
        detector.setDetector(new FlashDetector());
        return detector;
    }

    @Override
    public int getLayoutId() {
        return R.layout.megvii_liveness_flash_activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        progressBar.getProgressDrawable().setTint(getResources().getColor(flashProgressBarColor));
    }

    /**
     * Lights the face with the colour: the whole screen shows it. While it is dark the prompt and
     * the close control turn light.
     */
    public void showFlashColor(final int color) {
        // showFlashColor is called from the detector's frame thread, so the view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setBackgroundColor(color);
                // Color.luminance runs from 0 to 1: white is 1, so the normal prompt colour and
                // close icon are used; black is 0, so the light ones are.
                boolean dark = Color.luminance(color) < 0.5f;
                promptView.setTextColor(getResources().getColor(
                        dark ? flashRemindTextColor : normalRemindTextColor));
                ((ImageView) findViewById(R.id.iv_megvii_liveness_close)).setImageResource(
                        dark ? closeWhiteRes : closeRes);
            }
        });
    }

    @Override
    public String getPackedPath() {
        return getDetector().encryptedPath;
    }
}
