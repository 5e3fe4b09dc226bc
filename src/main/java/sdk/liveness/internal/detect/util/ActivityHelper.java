package sdk.liveness.internal.detect.util;

import android.app.Activity;

/**
 * Keeps the detection screen it was made for.
 */
public class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
