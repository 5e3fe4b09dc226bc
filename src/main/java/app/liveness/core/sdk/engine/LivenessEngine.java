/*
 * One shared level, behind synchronized methods so that the detector's thread and SoundPlayer can
 * use it at the same time. applyPrimary and applySecondary act only while stepMode is 0 and never
 * go above threshold. take() reads the level and lowers it in one step.
 */
package app.liveness.core.sdk.engine;

/**
 * Loudness of the prompt sounds while a detection runs. SoundPlayer plays each prompt at the
 * level times the volume asked for; each prompt played lowers the level by factor, down to the
 * floor, so a repeated prompt gets quieter. The detector sets them as a step begins.
 */
public enum LivenessEngine {
    INSTANCE;

    /** 0: the levels follow the steps; otherwise they stay where they are. */
    public int stepMode;
    /** The highest level. */
    public float threshold = 1f;
    /** The level a step's prompts start at. */
    public float primaryValue = 1f;
    /** The lowest level repeated prompts fall to. */
    public float secondaryValue = 0.5f;
    private float level = 1f;
    private float floor;
    private float factor;

    public synchronized void applyPrimary(float value) {
        if (stepMode == 0) level = Math.min(value, threshold);
    }

    public synchronized void applySecondary(float value) {
        if (stepMode == 0) floor = Math.min(value, threshold);
    }

    public synchronized void setFactor(float factor) {
        this.factor = factor;
    }

    /** The level of one prompt played now. */
    public synchronized float take() {
        float current = level;
        // With level 1, factor 0.2 and floor 0.5, successive takes return 1, 0.8, 0.6, 0.5, 0.5;
        // release() sets factor to 0, so the level then stays where it is.
        level = Math.max(floor, current - factor);
        return current;
    }

    public synchronized void release() {
        level = 1f;
        floor = 0f;
        factor = 0f;
    }
}
