package sdk.liveness.internal.detect.util;

/**
 * Outcomes reported to DetectCallback, each with its own code. 1000 is success and 1002 an
 * illegal parameter (reported with the field named, through Reporter.reportError).
 */
public enum LivenessStatus {
    USER_CANCEL(1001),
    DEVICE_NOT_SUPPORT(1003),
    NO_CAMERA_PERMISSION(1004),
    NETWORK_ERROR(1005),
    LIVENESS_FAILURE(1006),
    /** The licence server or the licence module refused the licence. */
    LICENSE_REFUSED(1007);

    public final int code;

    LivenessStatus(int code) {
        this.code = code;
    }
}
