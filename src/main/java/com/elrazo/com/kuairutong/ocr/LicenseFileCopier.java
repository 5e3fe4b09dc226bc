/*
 * Copies the OCR licence file, named after LicenseKey.licenseKey, from the APK's assets to the
 * external cache directory and records its path in licenseFilePath for the scanners. The key must
 * be set first, or the name becomes "null.lic".
 */
package com.elrazo.com.kuairutong.ocr;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把授权文件 &lt;licenseKey&gt;.lic 从 assets 复制到外部缓存目录。The app ships none, so the copy
 * throws FileNotFoundException and the SDK's licence check finds no file.
 */
public class LicenseFileCopier {

    /** Where the licence file goes; set by the first copy, for callers that hold no Context. */
    public static String licenseFilePath;

    public static void copyLicenseFromAssets(Context context) throws IOException {
        String name = LicenseKey.licenseKey + ".lic";
        // getExternalCacheDir can return null when external storage is unavailable; File then
        // treats the name as a relative path.
        File target = new File(context.getExternalCacheDir(), name);
        // Recorded before the copy, so the path is set even when opening the asset throws.
        licenseFilePath = target.getPath();
        // Try-with-resources closes both streams even when a read or write throws; an existing
        // file at the target is overwritten.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4096 bytes at a time until read returns -1 at the end of the asset.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
