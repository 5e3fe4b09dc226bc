/*
 * Handles the Flutter channel's "service" method: it copies the call's arguments into extras,
 * starts WebViewActivity and answers at once, without waiting for the page to close.
 */
package com.elrazo.com.kuairutong;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The "service" call: opens the customer-service page the call names (url, title, hideTitle,
 * canBack, as the h5_* calls give them) in WebViewActivity and answers "success".
 */
public class CustomerServiceHandler {

    public static void handleService(Activity activity, MethodCall call, MethodChannel.Result result) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", (String) call.argument("url"));
        intent.putExtra("title", (String) call.argument("title"));
        // canBack is true when the call leaves it out.
        intent.putExtra("canBack", call.argument("canBack") != null ? (Boolean) call.argument("canBack") : true);
        // Only a true hideTitle adds the extra, under the lower-case key "hidetitle"; otherwise it
        // is left out.
        if (Boolean.TRUE.equals(call.argument("hideTitle"))) {
            intent.putExtra("hidetitle", true);
        }
        activity.startActivity(intent);
        result.success("success");
    }
}
