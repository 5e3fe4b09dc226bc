/*
 * Stands in for the Dart side of a Flutter method channel: send issues a call, and the same object
 * receives the answer through the MethodChannel.Result callbacks. toApp also starts MainActivity,
 * sends the call on its native channel and keeps the intent MainActivity started. screen then
 * turns that intent into a controller for the opened activity. Tests read the fields right after
 * the call, so at that point they see only answers given during send.
 */
package com.elrazo.com.kuairutong;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Sends one call as the Dart side does and keeps the answer (and with toApp the screen it opened). */
public class DartCall implements MethodChannel.Result {
    /**
     * Set by any of the three callbacks, whether the answer was a value or an error.
     */
    public boolean answered;
    /**
     * The value passed to success; it stays null after an error.
     */
    public Object value;
    /**
     * Only an error's code is kept; the message and details are dropped. notImplemented stores its
     * own marker here.
     */
    public String errorCode;
    /** The screen the call opened (toApp only). */
    public Intent opened;

    public static DartCall send(BinaryMessenger messenger, String channel, String method, Object arguments) {
        DartCall call = new DartCall();
        messenger.invokeMethod(channel, method, arguments, call);
        return call;
    }

    /** Starts MainActivity and sends it the call on its native channel, as the Dart side does. */
    public static DartCall toApp(String method, Object arguments) {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartCall call = send(app.getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                "flutter_native_interactive_channel", method, arguments);
        // Takes the next intent MainActivity started. It is null if the call opened no screen, and
        // screen needs it.
        call.opened = Shadows.shadowOf(app).getNextStartedActivity();
        return call;
    }

    /** The screen the call opened, which has to be of this class, ready to start. */
    public <T extends Activity> ActivityController<T> screen(Class<T> type) {
        // Fails the test if the call opened a different activity class than expected.
        assertEquals(type.getName(), opened.getComponent().getClassName());
        // Built but not set up, so callers choose which lifecycle steps to run.
        return Robolectric.buildActivity(type, opened);
    }

    /** A call's arguments: key, value, key, value, ... */
    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time: args("url", u, "title", t) gives {url=u, title=t}. An odd
        // count throws on the missing value, a non-String key throws ClassCastException, and a
        // repeated key keeps the later value.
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
