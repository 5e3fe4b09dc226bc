package liveness.core.sdk.model.result;

/**
 * What the action detector saw in one frame. Which fields besides step are filled depends on
 * the step (see ActionDetector.detectAction).
 */
public class ActionLivenessResult {
    /** 0 mirror, 3 actions, 6 end, 7 white balance. */
    public int step;
    /** The prompt code of the face's fault in the mirror step. */
    public int qualityErrorType;
    /** Position of the current action, 0 first. */
    public int currentIndex;
    /** Type of the current action: 1 blink, 2 open mouth, 3 shake, 4 nod. */
    public int currentType;
    /** At the end: 0 passed, otherwise why it failed. */
    public int detectFailedType;
}
