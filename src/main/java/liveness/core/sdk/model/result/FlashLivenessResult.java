package liveness.core.sdk.model.result;

/**
 * What the flash detector saw in one frame (see FlashDetector.detectFlash).
 */
public class FlashLivenessResult {
    /** 0 mirror, 1 flashing, 6 end. */
    public int step;
    /** The prompt code of the face's fault in the mirror step. */
    public int qualityErrorType;
    /** Share of the flashing done, 0 to 1. */
    public float progress;
    /** At the end: 0 passed, otherwise why it failed. */
    public int detectFailedType;
}
