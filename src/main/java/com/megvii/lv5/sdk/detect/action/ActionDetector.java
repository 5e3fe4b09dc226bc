/*
 * Wraps a native action-liveness detector that is reached through a long handle. init creates the
 * handle and loads the models, and it does so at most once. detectAction then runs one frame
 * through native code and reads back extra fields that depend on the reported step. A handle of 0
 * means that no detector exists yet, and in that case detectAction returns null.
 */
package com.megvii.lv5.sdk.detect.action;

import com.megvii.lv5.lib.jni.MegActionLiveDetector;
import com.megvii.lv5.sdk.base.BaseDetector;
import liveness.core.sdk.model.result.ActionLivenessResult;

public class ActionDetector extends BaseDetector {
    /**
     * Holds the native detector handle, where 0 means none has been created; init sets it and no
     * method shown clears it.
     */
    public long handle;

    public ActionDetector() {
        handle = 0;
    }

    @Override
    public boolean init(int timeoutSeconds, int actionCount, int[] actions, byte[] primaryModel, byte[] modelBuffer, byte[] auxiliaryModel, String licenseString) {
        // A second init is rejected, so an existing native handle is never overwritten.
        if (handle != 0) {
            return false;
        }
        // Random order is requested when there is no action list or its length differs from
        // actionCount. For example, actionCount 3 with three actions keeps the given order, and
        // actionCount 3 with two actions does not.
        boolean bRandomOrder = (actions == null || actionCount != actions.length);
        handle = MegActionLiveDetector.getInstance().nativeCreateActionHandle(bRandomOrder, timeoutSeconds, actionCount, actions, licenseString);
        // Models are loaded only when the native create call returned a non-zero handle; the load
        // result becomes init's own result.
        if (handle != 0) {
            return MegActionLiveDetector.getInstance().nativeLoadActionModel(handle, primaryModel, modelBuffer, auxiliaryModel);
        }
        return false;
    }

    public ActionLivenessResult detectAction(byte[] imageData, int imageWidth, int imageHeight, int imageOrientation, boolean mirror) {
        ActionLivenessResult actionLivenessResult = new ActionLivenessResult();
        if (handle == 0)
            return null;
        MegActionLiveDetector.getInstance().nativeActionLiveDetect(handle, imageData, imageWidth, imageHeight, imageOrientation, mirror);
        // The step read after detection chooses the extra fields: step 0 adds a quality error
        // type, step 3 the current action index and type, and step 6 a failure type. Any other
        // step leaves those fields at their defaults.
        int step = MegActionLiveDetector.getInstance().getActionCurrentStep(handle);
        actionLivenessResult.step = step;
        if (step == 0) {
            actionLivenessResult.qualityErrorType = MegActionLiveDetector.getInstance().getActionQualityErrorType(handle);
        } else if (step == 3) {
            actionLivenessResult.currentIndex = MegActionLiveDetector.getInstance().getActionCurrentIndex(handle);
            actionLivenessResult.currentType = MegActionLiveDetector.getInstance().getActionCurrentType(handle);
        } else if (step == 6) {
            actionLivenessResult.detectFailedType = MegActionLiveDetector.getInstance().getActionDetectFailedType(handle);
        }
        return actionLivenessResult;
    }

    @Override
    public void reset() {

    }
}
