/*
 * Plain static fields with no synchronisation, written by the first detection screen and read by
 * later ones. Only dp2px computes anything, and it reads the density of the given context each
 * time, not the cached density field.
 */
package sdk.liveness.internal.detect.util;

import android.content.Context;

/**
 * Screen metrics of the process, worked out once by the first detection screen (all 0 until
 * then), and dp to pixel conversion.
 */
public class DensityUtil {
    /** Real size, navigation bar included. */
    public static int widthPixels;
    public static int heightPixels;
    /** Size without the navigation bar. */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int notificationBarHeight;
    /** The real size less the margins around the detection content. */
    public static float contentWidth;
    public static float contentHeight;

    /**
     * Rounds to the nearest pixel, e.g. 40 dp at density 3 is 120 px.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5f before truncating rounds the result, e.g. 1 dp at density 1.5 gives 1.5 +
        // 0.5 = 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
