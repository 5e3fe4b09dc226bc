/*
 * Robolectric harness that drives one platform-channel call into MainActivity and prints what
 * happened. The environment supplies channel, method and JSON arguments; toJava turns the JSON
 * into plain maps, lists and scalars, and the call goes through the Flutter engine's messenger
 * with a Result that prints whichever answer arrives. The main looper is then idled so queued work
 * runs, after which the first activity the call started is printed with its extras, or a note
 * appears when neither a screen nor an answer came.
 */
package com.elrazo.com.kuairutong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on the JVM (scripts/start.sh): MainActivity under Robolectric receives one Dart
 * call (START_CHANNEL, START_METHOD, START_ARGS as JSON) and the answer, or the screen the call
 * opened, is printed, with what the app logs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sending Robolectric's log shadow to stdout makes what the app logs appear beside the
        // printed result.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String args = System.getenv("START_ARGS");
        // An unset or empty START_ARGS sends null arguments; otherwise any JSON value works, e.g.
        // {"a":[1,2]} becomes a Map holding a List of two numbers.
        Object arguments = args == null || args.isEmpty() ? null : toJava(new JSONTokener(args).nextValue());
        // A one-element array so the anonymous Result can set it, since a captured local must be
        // effectively final.
        final boolean[] answered = {false};
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(
                System.getenv("START_CHANNEL"), System.getenv("START_METHOD"), arguments, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answered[0] = true;
                        System.out.println("answer: " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answered[0] = true;
                        System.out.println("error: " + errorCode + " " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        answered[0] = true;
                        System.out.println("not implemented");
                    }
                });
        // Runs everything posted to the main looper, so an answer delivered through it is printed
        // before the checks below.
        ShadowLooper.idleMainLooper();
        // Only the first started activity is read; "no answer yet" is printed only when nothing
        // was opened and no Result method ran.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            System.out.println("opened: " + opened.getComponent() + " " + opened.getAction() + " " + opened.getData()
                    + " " + describe(opened.getExtras()));
        } else if (!answered[0]) {
            System.out.println("no answer yet");
        }
    }

    /**
     * Copies the bundle into a HashMap only for its toString, so the order of the printed keys is
     * not fixed.
     */
    private static String describe(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : extras.keySet()) {
            map.put(key, extras.get(key));
        }
        return map.toString();
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a real null; numbers, strings and booleans pass through
        // unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
