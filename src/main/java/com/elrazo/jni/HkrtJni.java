/*
 * Loads the native HkrtJni library on first use and exposes getPhoneKey from it.
 */
package com.elrazo.jni;

/**
 * jni
 */

public class HkrtJni {
    static {
        System.loadLibrary("HkrtJni");
    }

    public static native String getPhoneKey();

}
