/*
 * Plain holder of server-sent liveness settings. Until filled in, the fields keep their defaults:
 * agreementUrl is empty, there are three upload retries, and everything else is zero or false.
 */
package liveness.core.sdk.impl.data;

/**
 * The liveness settings the licence server sent with the licence (saved by LicenseCallback, read
 * back by LivenessUtil.getAgreementData): the agreement page and how detection runs.
 */
public class AgreementData {
    /** Empty means the built-in agreement page. */
    public String agreementUrl = "";
    public float version;
    public int uploadRetryCount = 3;
    public int detectMode;
    public boolean antiSpoofEnabled;
    public float antiSpoofThreshold;
    /** Take a photo when detection ends. */
    public boolean capturePhoto;
    /** 1 lets the detection screens set the window brightness. */
    public int screenBrightnessMode;
}
