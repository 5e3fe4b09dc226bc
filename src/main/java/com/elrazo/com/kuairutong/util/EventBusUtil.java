/*
 * Static wrapper around the default greenrobot EventBus that carries integer-coded MessageEvents,
 * optionally with a Bundle payload. init() must run before register, unregister or post, because
 * the bus field stays null until then.
 */
package com.elrazo.com.kuairutong.util;

import android.os.Bundle;

/**
 * eventbus
 */
public class   EventBusUtil{

    private static org.greenrobot.eventbus.EventBus eventBus;

    public static void init(){
        setupBus();
    }

    private static void setupBus() {
        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    public static void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public static void post(int code){
        post(new MessageEvent(code));
    }

    public static void post(int code, Bundle bundle){
        post(new MessageEvent(code,bundle));
    }
    public static void post(MessageEvent event) {
        eventBus.post(event);
    }

    /**
     * Event type: code selects the action (JsBridge posts 1011 to 1017), and bundle is null when
     * the one-argument constructor is used.
     */
    public static class MessageEvent {
        public int code;
        public Bundle bundle;

        public MessageEvent(int code) {
            this.code = code;
        }

        public MessageEvent(int code, Bundle bundle) {
            this.code = code;
            this.bundle = bundle;
        }
    }
}
