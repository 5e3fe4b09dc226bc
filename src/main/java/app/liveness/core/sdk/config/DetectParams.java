/*
 * A mutable bag of one detection's settings with their defaults. Each DetectParams makes its own
 * ThresholdParams and ActionParams, so changing mirrorThresholds leaves actionThresholds at their
 * defaults.
 */
package app.liveness.core.sdk.config;

/**
 * How one detection runs. The detection screen fills in the token and the type; the rest keep
 * these defaults.
 */
public class DetectParams {
    public String bizToken = "";
    /** 1 still, 2 action (meglive), 3 flash. */
    public int detectType = 2;
    /** Files kept for the result: 1 video and images, 2 video only, 3 images only. */
    public int fileMode = 1;
    public int frameCount = 10;
    public int actionLevel = 2;
    public int actionCount = 3;
    /** Seconds each action may take. */
    public int actionTimeout = 10;
    /** When the phone's orientation counts: 1 always, 2 in the first 2 s only. */
    public int sensorLevel = 2;
    /** 1: a too dark or too bright face first makes the camera change its exposure. */
    public int promptMode = 1;
    public ThresholdParams mirrorThresholds = new ThresholdParams();
    public ThresholdParams actionThresholds = new ThresholdParams();
    public ActionParams actionParams = new ActionParams();
}
