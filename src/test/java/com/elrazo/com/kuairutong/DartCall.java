package com.elrazo.com.kuairutong;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Sends one call as the Dart side does and keeps the answer. */
public class DartCall implements MethodChannel.Result {
    public boolean answered;
    public Object value;
    public String errorCode;

    public static DartCall send(BinaryMessenger messenger, String channel, String method, Object arguments) {
        DartCall call = new DartCall();
        messenger.invokeMethod(channel, method, arguments, call);
        return call;
    }

    /** A call's arguments: key, value, key, value, ... */
    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
    }

    @Override
    public void notImplemented() {
        answered = true;
        errorCode = "notImplemented";
    }
}
