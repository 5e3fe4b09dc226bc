package sdk.liveness.internal.detect.config;

/**
 * Names the liveness SDK puts in its requests and track events.
 */
public class ProjectConfig {
    /** The project named in every track event. */
    public static String projectName = "MegLiveStill";
    /** The token kind of the current start; set by LivenessDetector.startDetection. */
    public static String tokenName = "";
}
