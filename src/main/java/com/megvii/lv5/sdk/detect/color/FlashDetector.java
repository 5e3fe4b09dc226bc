/*
 * Wraps a native flash-liveness detector. init creates the handle and a single result object.
 * detectFlash passes one frame, the current flash colour value and the flash-on and finished flags
 * to native code, then copies step-dependent values into that shared result. The same result
 * object is returned by every call and is updated in place. Before a handle exists, detectFlash
 * returns it untouched, which is null if init never ran.
 */
package com.megvii.lv5.sdk.detect.color;

import liveness.core.sdk.model.result.FlashLivenessResult;

import com.megvii.lv5.lib.jni.MegFlashLiveDetector;
import com.megvii.lv5.sdk.base.BaseDetector;

public class FlashDetector extends BaseDetector {
    public long handle;
    /**
     * Created by init and reused by every detectFlash call; a field set at an earlier step keeps
     * its value until a later step overwrites it.
     */
    public FlashLivenessResult flashLivenessResult;

    public FlashDetector() {
        handle = 0;
    }

    /**
     * Creates the native detector, flashFrames being the frames the flashing takes, and the
     * result object; loads the primary model.
     */
    @Override
    public boolean init(int flashFrames, int actionCount, int[] actions, byte[] primaryModel, byte[] modelBuffer, byte[] auxiliaryModel, String licenseString) {
        if (handle != 0) {
            return false;
        }
        flashLivenessResult = new FlashLivenessResult();
        handle = MegFlashLiveDetector.getInstance().nativeCreateFlashHandle(flashFrames, licenseString);
        return MegFlashLiveDetector.getInstance().nativeLoadFlashModel(handle, primaryModel);
    }

    public FlashLivenessResult detectFlash(byte[] imageData, int imageWidth, int imageHeight, int imageOrientation, boolean mirror, float colorValue, boolean flashOn, boolean finished) {
        if (handle == 0)
            return flashLivenessResult;
        MegFlashLiveDetector.getInstance().nativeFlashLiveDetect(handle, imageData, imageWidth, imageHeight, imageOrientation, mirror, colorValue, flashOn, finished);
        // Step mapping: 0 fills qualityErrorType; 1 and 5 fill progress; 2, 4 and 6 fill
        // detectFailedType. Step 3 and any other value only update step.
        int step = MegFlashLiveDetector.getInstance().getFlashCurrentStep(handle);
        flashLivenessResult.step = step;
        if (step == 0) {
            flashLivenessResult.qualityErrorType = MegFlashLiveDetector.getInstance().getFlashQualityErrorType(handle);
        } else if (step != 5) {
            if (step != 6) {
                if (step == 1) {
                    flashLivenessResult.progress = MegFlashLiveDetector.getInstance().getProgress(handle);
                } else if (step == 2 || step == 4) {
                    flashLivenessResult.detectFailedType = MegFlashLiveDetector.getInstance().getFlashDetectFailedType(handle);
                }
            } else {
                flashLivenessResult.detectFailedType = MegFlashLiveDetector.getInstance().getFlashDetectFailedType(handle);
            }
        } else {
            flashLivenessResult.progress = MegFlashLiveDetector.getInstance().getProgress(handle);
        }
        return flashLivenessResult;
    }
}
