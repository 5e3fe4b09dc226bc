/*
 * Creating it has no effect beyond the object itself; the activity argument is never read.
 */
package sdk.liveness.internal.detect.util;

import android.app.Activity;

/**
 * Made for each detection screen; it keeps nothing of it.
 */
public class ActivityHelper {
    public ActivityHelper(Activity activity) {
    }
}
