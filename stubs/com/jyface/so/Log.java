package com.jyface.so;

/**
 * Stand-in for the face engine library's logger: writes through android.util.Log.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
