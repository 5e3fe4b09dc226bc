/*
 * Decodes a barcode, QR or Data Matrix image from a Bitmap with ZXing. The input is halved in each
 * dimension through BitmapScaler and the caller's bitmap is recycled. The scaled copy is then
 * binarized and tried against eight 1D formats plus QR_CODE and DATA_MATRIX. Any decode failure is
 * printed and turned into a null result, so callers only need a null check.
 */
package com.elrazo.com.kuairutong.util;

import android.graphics.Bitmap;

import com.elrazo.com.kuairutong.util.barcode.BitmapLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 对bitmap 进行解码操作
 * 可以处理 二维、条码、数据矩阵码
 */

public class BarcodeDecoder {

    /**
     * 二维码识别
     * @param bitmap
     * @return
     */
    public static Result decodeBitmap(Bitmap bitmap){
        if (bitmap != null) {

            // Halving both sides turns 1080x1920 into 540x960, a quarter of the pixels to decode;
            // integer division rounds odd sizes down.
            Bitmap scaledBitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // The caller's bitmap is recycled here, so callers must not draw or reuse it after
            // this call, even when decoding later fails.
            bitmap.recycle();

            MultiFormatReader reader = new MultiFormatReader();
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);

            Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
            // The vector is created empty just above, so this branch always runs and the list is
            // always the eight 1D formats followed by QR_CODE and DATA_MATRIX.
            if (decodeFormats.isEmpty()) {
                decodeFormats = new Vector<BarcodeFormat>();

                Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
                PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
                PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
                PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
                PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);

                Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
                ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
                ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
                ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
                ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
                ONE_D_FORMATS.add(BarcodeFormat.ITF);


                Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
                QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);

                Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
                DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);

                decodeFormats.addAll(ONE_D_FORMATS);
                decodeFormats.addAll(QR_CODE_FORMATS);
                decodeFormats.addAll(DATA_MATRIX_FORMATS);

            }

            // With POSSIBLE_FORMATS set, MultiFormatReader builds readers only for the listed
            // formats, so formats such as PDF417 or Aztec are not tried.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            reader.setHints(hints);
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(
                        new HybridBinarizer(new BitmapLuminanceSource(scaledBitmap)));
                // decodeWithState keeps the hints installed by setHints, whereas
                // decode(BinaryBitmap) would reset them to null first.
                return reader.decodeWithState(binaryBitmap);
            }catch (Exception e){
                // A NotFoundException, thrown when no code is found in the image, also lands here
                // and leads to the null return below.
                e.printStackTrace();
            }

        }

        // Reached for a null input bitmap or after any decode error.
        return null;
    }
}
