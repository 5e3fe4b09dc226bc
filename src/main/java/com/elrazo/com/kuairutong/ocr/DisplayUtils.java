/*
 * Gives the screen width in pixels from the context's display metrics, which follow the current
 * orientation.
 */
package com.elrazo.com.kuairutong.ocr;

import android.content.Context;

public class DisplayUtils {

    // 屏幕宽度（像素）
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
