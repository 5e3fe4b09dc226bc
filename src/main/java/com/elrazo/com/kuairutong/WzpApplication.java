/*
 * Runs the app-wide setup when the process starts: onCreate calls initSdk, which readies
 * EventBusUtil.
 */
package com.elrazo.com.kuairutong;

import android.app.Application;

import com.elrazo.com.kuairutong.util.EventBusUtil;

/**
 * The app's Application; initSdk() sets up what the native pages use before they open.
 */
public class WzpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
    }

    /**
     * Static, so code that holds no Application instance can call it too.
     */
    public static void initSdk() {
        EventBusUtil.init();
    }
}
