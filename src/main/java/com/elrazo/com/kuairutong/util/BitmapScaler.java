/*
 * Returns a bitmap resized to exactly the given width and height with filtering on, stretching it
 * when the aspect ratio differs.
 */
package com.elrazo.com.kuairutong.util;

import android.graphics.Bitmap;

public class BitmapScaler {

    // 缩放图片到指定宽高，返回新的bitmap
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
