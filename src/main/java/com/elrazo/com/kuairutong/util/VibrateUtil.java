/*
 * Vibrates for the given number of milliseconds, looking up the Vibrator service on every call and
 * keeping it in a static field.
 */
package com.elrazo.com.kuairutong.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

     private static Vibrator vibrator;

    public static void vibrate(Context context, int time){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }
}
