/*
 * Central sink for outcomes: callers pass a LivenessStatus or a raw code, reportStatusDetail
 * builds the message, and report dispatches it to the DetectCallback held on the shared instance.
 * That instance also holds the context that the licence callback and NetworkClient use to open
 * screens and queue requests, plus start and end times.
 */
package sdk.liveness.internal.detect.state;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.lv5.sdk.api.DetectCallback;

import sdk.liveness.internal.detect.util.LivenessStatus;

/**
 * Hands every outcome of a liveness start to its DetectCallback: onSuccess for 1000, onError for
 * any other code, then onErrorWithDetail for every code. Nothing is reported while no callback
 * is set.
 */
public class Reporter {

    /**
     * The one reporter of the process.
     */
    public static final class EventReporter {
        public static final Reporter INSTANCE = new Reporter();
    }

    public DetectCallback callback;
    /** The application context of the last start. */
    public Context context;
    public long startTime;
    public long endTime;

    public void reportStatus(LivenessStatus status) {
        reportStatusDetail(status, "", "");
    }

    /**
     * The message is the status name, followed by the detail in braces when there is one, e.g.
     * "NETWORK_ERROR:{timeout}".
     */
    public void reportStatusDetail(LivenessStatus status, String detail, String result) {
        // E.g. LICENSE_REFUSED with detail "403 expired" gives "LICENSE_REFUSED:{403 expired}"; a
        // null or empty detail gives just the name.
        String message = TextUtils.isEmpty(detail) ? status.name()
                : String.format("%s:{%s}", status.name(), detail);
        report(status.code, message, result);
    }

    public void reportError(int code, String message) {
        report(code, message, "");
    }

    private void report(int code, String message, String result) {
        // The field is read once into a local, so a callback replaced or cleared on another thread
        // during the report cannot change which object gets the calls.
        DetectCallback detectCallback = callback;
        if (detectCallback == null) return;
        if (code == LivenessStatus.LIVENESS_FINISH.code) {
            detectCallback.onSuccess(result);
        } else {
            detectCallback.onError(code, message);
        }
        // Called after onSuccess too, so a callback that implements both hears about a 1000
        // outcome twice.
        detectCallback.onErrorWithDetail(code, message, result);
    }
}
