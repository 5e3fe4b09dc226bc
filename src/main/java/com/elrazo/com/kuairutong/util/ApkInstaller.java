/*
 * Points an intent at a file in the form the running Android version allows, so another app can
 * open it.
 */
package com.elrazo.com.kuairutong.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 给Intent设置文件数据：7.0及以上通过DeerPickerProvider给出content URI并授予读（可选写）权限
 */
public class ApkInstaller {

    public static void setIntentData(Context context, Intent intent, String type, File file, boolean writeAble) {
        // From Android 7.0 on, a file URI sent to another app throws FileUriExposedException, so a
        // content URI is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // in the manifest; a file outside its configured paths makes getUriForFile throw
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            // Older versions take the plain file URI and need no grant flags.
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
