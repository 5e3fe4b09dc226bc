/*
 * A mutable set of limits, each with a default, so a step can have its own. With the defaults a
 * face's brightness must lie between 70 and 235, its size between 0.25 and 0.9 of the frame, and
 * it must pass 3 frames in a row.
 */
package app.liveness.core.sdk.config;

/**
 * Limits a face must keep to while a step runs. Ratios and offsets are fractions of the frame,
 * brightness is mean luminance (0 to 255).
 */
public class ThresholdParams {
    public float faceQuality = 0.7f;
    public float blurThreshold = 0.5f;
    public float pitchThreshold = 0.3f;
    public float yawThreshold = 0.3f;
    public float occlusionThreshold = 0.5f;
    public float minBrightness = 70;
    public float maxBrightness = 235;
    public float minFaceRatio = 0.25f;
    public float maxFaceRatio = 0.9f;
    public float centerOffsetX = 0.2f;
    public float centerOffsetY = 0.2f;
    public float integrityThreshold = 0.9f;
    /** How far the face may move between two frames and still count as still. */
    public float stabilityThreshold = 0.05f;
    /** Frames in a row the face must pass to end the step. */
    public int stableFrames = 3;
}
