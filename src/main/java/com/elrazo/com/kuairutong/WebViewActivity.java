/*
 * Hosts a DWebView page under a title bar and routes events between the page and native code.
 * JsBridge gets this activity, EventBus messages posted elsewhere retitle the bar or open the QR
 * scanner, and the scan result is pushed back into the page through a JavaScript handler. The
 * result code is preset to RESULT_OK, so every close except backing out reports success.
 * Registration with EventBusUtil lasts from onCreate to onDestroy.
 */
package com.elrazo.com.kuairutong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrazo.com.kuairutong.scanqrcode.ScanCodeActivity;
import com.elrazo.com.kuairutong.util.EventBusUtil;
import com.elrazo.com.kuairutong.util.JsBridge;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

/**
 * Shows the page that MainActivity.openWebView names (extras url, title, canBack, hidetitle) with
 * JsBridge as its JavaScript object. The page closes itself through JsBridge (closeWebview,
 * bridgeSpecialAgreemen), which is RESULT_OK; leaving with back is RESULT_CANCELED.
 */
public class WebViewActivity extends Activity {

    private DWebView webView;
    private TextView titleView;
    private boolean canBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Set before anything else so a finish the page triggers through JsBridge reports
        // RESULT_OK; only goBack replaces it.
        setResult(RESULT_OK);
        // Defaults to true, so without the extra back can close the screen.
        canBack = getIntent().getBooleanExtra("canBack", true);

        titleView = findViewById(R.id.web_title);
        titleView.setText(getIntent().getStringExtra("title"));
        if (getIntent().getBooleanExtra("hidetitle", false)) {
            findViewById(R.id.web_title_bar).setVisibility(View.GONE);
        }
        findViewById(R.id.web_back).setOnClickListener(v -> goBack());

        webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links the page follows load inside this view rather than in
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptObject(new JsBridge(this), null);
        webView.loadUrl(getIntent().getStringExtra("url"));

        // Registered last, once webView and titleView exist, because the event handler uses both.
        EventBusUtil.register(this);
    }

    /** Back goes back in the page's history first; with canBack false only the page closes it. */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (canBack) {
            // Replaces the preset RESULT_OK so the caller sees that the user backed out.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusUtil.MessageEvent event) {
        // Codes 1011 and 1017 retitle the bar from the bundle's "type" string; 1013 opens the
        // scanner with request code 1013, which onActivityResult matches.
        if (event.code == 1011 || event.code == 1017) {
            titleView.setText(event.bundle.getString("type"));
        } else if (event.code == 1013) {
            startActivityForResult(new Intent(this, ScanCodeActivity.class), 1013);
        }
    }

    /** The scanned code goes back to the page's handler named like the call, bridgeScanQRcode. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan sends nothing to the page.
        if (requestCode == 1013 && resultCode == RESULT_OK) {
            webView.callHandler("bridgeScanQRcode", new Object[]{data.getStringExtra("qrcode")});
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the view is destroyed so no event reaches a destroyed WebView.
        EventBusUtil.unregister(this);
        webView.destroy();
        super.onDestroy();
    }
}
