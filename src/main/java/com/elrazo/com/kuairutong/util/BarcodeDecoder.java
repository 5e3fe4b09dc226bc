package com.elrazo.com.kuairutong.util;

import android.graphics.Bitmap;

import com.elrazo.com.kuairutong.util.barcode.BitmapLuminanceSource;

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
    public static c.c.b.o decodeBitmap(Bitmap bitmap){
        if (bitmap != null) {

            Bitmap scaledBitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap.recycle();

            c.c.b.i reader = new c.c.b.i();
            Hashtable<c.c.b.e_2, Object> hints = new Hashtable<>(2);

            Vector<c.c.b.a_2> decodeFormats = new Vector<c.c.b.a_2>();
            if (decodeFormats.isEmpty()) {
                decodeFormats = new Vector<c.c.b.a_2>();

                Vector<c.c.b.a_2> PRODUCT_FORMATS = new Vector<c.c.b.a_2>(5);
                PRODUCT_FORMATS.add(c.c.b.a_2.UPC_A);
                PRODUCT_FORMATS.add(c.c.b.a_2.UPC_E);
                PRODUCT_FORMATS.add(c.c.b.a_2.EAN_13);
                PRODUCT_FORMATS.add(c.c.b.a_2.EAN_8);

                Vector<c.c.b.a_2> ONE_D_FORMATS = new Vector<c.c.b.a_2>(PRODUCT_FORMATS.size() + 4);
                ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
                ONE_D_FORMATS.add(c.c.b.a_2.CODE_39);
                ONE_D_FORMATS.add(c.c.b.a_2.CODE_93);
                ONE_D_FORMATS.add(c.c.b.a_2.CODE_128);
                ONE_D_FORMATS.add(c.c.b.a_2.ITF);


                Vector<c.c.b.a_2> QR_CODE_FORMATS = new Vector<c.c.b.a_2>(1);
                QR_CODE_FORMATS.add(c.c.b.a_2.QR_CODE);

                Vector<c.c.b.a_2> DATA_MATRIX_FORMATS = new Vector<c.c.b.a_2>(1);
                DATA_MATRIX_FORMATS.add(c.c.b.a_2.DATA_MATRIX);

                decodeFormats.addAll(ONE_D_FORMATS);
                decodeFormats.addAll(QR_CODE_FORMATS);
                decodeFormats.addAll(DATA_MATRIX_FORMATS);

            }

            hints.put(c.c.b.e_2.POSSIBLE_FORMATS, decodeFormats);
            reader.a(hints);
            try {
                c.c.b.c_2 binaryBitmap = new c.c.b.c_2(
                        new c.c.b.u.j(new BitmapLuminanceSource(scaledBitmap)));
                c.c.b.o rawResult = reader.a(binaryBitmap);
                return rawResult;
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return null;
    }
}
