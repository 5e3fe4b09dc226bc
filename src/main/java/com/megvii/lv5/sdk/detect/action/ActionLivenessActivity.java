/*
 * Action liveness screen. It builds an ActionLivenessDetector that wraps an ActionDetector and
 * loads the two prompt sounds the screen plays. It frees the shared SoundPlayer when destroyed,
 * and getPackedPath hands back the detector's packed result path.
 */
package com.megvii.lv5.sdk.detect.action;

import app.liveness.action.ActionLivenessDetector;
import app.liveness.core.base.audio.SoundPlayer;

import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.base.DetectScreenActivity;

/**
 * Action liveness (type 2): the face is checked in the mirror step, then the actions the detector
 * asks for are prompted one after another.
 */
public class ActionLivenessActivity extends DetectScreenActivity<ActionLivenessDetector> {

    @Override
    public ActionLivenessDetector createDetector() {
        ActionLivenessDetector detector = new ActionLivenessDetector();
        detector.setDetector(new ActionDetector());
        return detector;
    }

    @Override
    public int getLayoutId() {
        return R.layout.megvii_liveness_action_activity;
    }

    @Override
    public void initData() {
        super.initData();
        SoundPlayer player = SoundPlayer.Holder.INSTANCE;
        // SoundPlayer is one shared holder instance, so these loads and the release in onDestroy
        // act on the same player; 2 and 3 are the ids the clips are stored under.
        player.load(this, detectConfig.isEnableSound(), 2, R.raw.megvii_liveness_mirror);
        player.load(this, detectConfig.isEnableSound(), 3, R.raw.megvii_liveness_well_done);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundPlayer.Holder.INSTANCE.release();
    }

    @Override
    public String getPackedPath() {
        return getDetector().encryptedPath;
    }
}
