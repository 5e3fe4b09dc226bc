// Stand-in for the Flutter engine's messenger (no Flutter engine runs here): it keeps the
// handler of each named channel and hands it the calls that the Dart side sends.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, not Flutter's interface: calls reach handlers as plain objects, with no binary
 * encoding.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The Dart side's call: method on channel with arguments; the answer comes to result. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
