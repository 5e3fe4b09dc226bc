/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by copying its pixels once into an
 * RGBLuminanceSource and forwarding every read to it.
 */
package com.elrazo.com.kuairutong.util.barcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * bitmap 的亮度数据，供 ZXing 解码（像素换算由 ZXing 的 RGBLuminanceSource 完成）
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final RGBLuminanceSource source;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        // Holds all pixels at once as ARGB ints: 1000 x 1000 gives one million ints, about 4 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads the whole bitmap with a stride equal to its width, so the rows lie back to back.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Rows and the matrix come from the converted copy; later changes to the bitmap are not
        // seen.
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
