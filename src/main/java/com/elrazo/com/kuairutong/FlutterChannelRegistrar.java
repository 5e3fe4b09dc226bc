/*
 * Registers PhoneEncryptionPlugin on the given Flutter binary messenger so its channel answers on
 * that engine.
 */
package com.elrazo.com.kuairutong;

import android.app.Activity;

import com.elrazo.phone_encryption.PhoneEncryptionPlugin;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Registers the app's plugin channels on the engine's messenger.
 */
public class FlutterChannelRegistrar {

    public static void register(BinaryMessenger messenger, Activity activity) {
        // registerWith receives a lambda that hands back this messenger whenever it is asked.
        PhoneEncryptionPlugin.registerWith(() -> messenger);
    }
}
