package com.elrazo.com.kuairutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrazo.com.kuairutong.scanqrcode.ScanCodeActivity;
import com.elrazo.com.kuairutong.util.RequestCrypto;
import com.elrazo.com.kuairutong.util.TerminalInfo;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "https://pages.example/sign";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private SharedPreferences prefs;

    @Before
    public void merchant() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("flutter.token", "T1").putString("flutter.merchant_no", "M100").commit();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The intent MainActivity.openWebView builds. */
    private static Intent openWebView(String title, boolean hideTitle, boolean canBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("title", title);
        intent.putExtra("canBack", canBack);
        if (hideTitle) {
            intent.putExtra("hidetitle", true);
        }
        return intent;
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
    }

    private DWebView webView() {
        return activity.findViewById(R.id.web_view);
    }

    /** A call of the page's script, as dsbridge.js makes it; answers the JSON it gets back. */
    private JSONObject page(String method, String argsJson) throws Exception {
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView()).getJavascriptInterface("_dsbridge");
        return new JSONObject(bridge.call(method, argsJson));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.web_title)).getText().toString();
    }

    @Test
    public void signPageShowsTitleAndUrlAndHandsTheMerchantDataEncrypted() throws Exception {
        // h5_sign sets these from the call before it opens the page
        TerminalInfo.transKeyToken = "TK";
        TerminalInfo.devId = "D7";
        TerminalInfo.key = "K9";
        open(openWebView("电子签章", false, true));
        assertEquals("电子签章", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_title_bar).getVisibility());
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());

        JSONObject answer = page("bridgeData", "{\"data\":{}}");
        JSONObject data = new JSONObject(RequestCrypto.decrypt(answer.getString("data"), "YOUR_ENCRYPTION_KEY"));
        assertEquals("T1", data.getString("token"));
        assertEquals("M100", data.getString("mercNum"));
        assertEquals("D7", data.getString("devId"));
        assertEquals("TK", data.getString("transKeyToken"));
        assertEquals("K9", data.getString("key"));
    }

    @Test
    public void pageClosingItselfIsOkAndBackIsCanceled() throws Exception {
        open(openWebView("电子签章", false, true));
        page("bridgeSpecialAgreemen", "{\"data\":{\"signTime\":\"2024-05-06 07:08:09\",\"readTime\":30}}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // what getReadAgreementInfo answers
        assertEquals("YES", prefs.getString("flutter.read_special_agreement", "NO"));
        assertEquals("2024-05-06 07:08:09", prefs.getString("flutter.sign_time", ""));
        assertEquals("30", prefs.getString("flutter.read_time", ""));
        close();

        open(openWebView("积分", false, true));
        page("closeWebview", "{\"data\":{}}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        close();

        open(openWebView("电子签章", false, true));
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        close();

        open(openWebView("电子签章", false, false));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hideTitleHidesTheBarAndThePageSetsTheTitle() throws Exception {
        open(openWebView("首页", true, true));
        assertEquals(View.GONE, activity.findViewById(R.id.web_title_bar).getVisibility());
        page("bridgeAppTitle", "{\"data\":{\"type\":\"押金\"}}");
        assertEquals("押金", title());
        page("bridgeDepositTerminalTitleRight", "{\"data\":{\"type\":\"记录\"}}");
        assertEquals("记录", title());
    }

    @Test
    public void getMerchantNoAsynCompletesWithTheMerchantNumber() throws Exception {
        open(openWebView("广告", false, true));
        assertEquals(0, page("getMerchantNoAsyn", "{\"data\":{},\"_dscbstub\":\"dscb1\"}").getInt("code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dscb1({\"data\":\"{\\\"userId\\\":\\\"M100\\\"}\"}.data);delete window.dscb1;",
                shadowOf(webView()).getLastEvaluatedJavascript());
        assertEquals("{\"userId\":\"M100\"}", page("getMerchantNo", "{\"data\":{}}").getString("data"));
    }

    @Test
    public void scanQRcodeOpensTheScannerAndHandsTheCodeToThePage() throws Exception {
        open(openWebView("终端押金", false, true));
        page("bridgeScanQRcode", "{\"data\":{}}");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "SN-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window._handleMessageFromNative({\"method\":\"bridgeScanQRcode\",\"data\":\"[\\\"SN-42\\\"]\"});",
                shadowOf(webView()).getLastEvaluatedJavascript());
    }

    @Test
    public void launchMiniprogramSendsNothingWhileWeChatIsAbsent() throws Exception {
        open(openWebView("广告", false, true));
        assertEquals(0, page("launchMiniprogram", "{\"data\":{\"appId\":\"gh_1\",\"path\":\"pages/a\",\"type\":2}}").getInt("code"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceCallOpensTheCustomerServicePage() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("url", "https://pages.example/service");
        args.put("title", "在线客服");
        args.put("hideTitle", false);
        DartCall answer = new DartCall();
        CustomerServiceHandler.handleService(main, new MethodCall("service", args), answer);
        assertEquals("success", answer.value);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        open(started);
        assertEquals("在线客服", title());
        assertEquals("https://pages.example/service", shadowOf(webView()).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testScreensShowTheirLayouts() {
        Robolectric.buildActivity(TestActivity.class).setup();
        assertNotNull(Robolectric.buildActivity(TestwebActivity.class).setup().get().findViewById(R.id.testweb_view));
    }

    @Test
    public void aLongTitleStaysClearOfBack() {
        // Robolectric measures a character as one pixel wide, so the title is said over and over.
        open(openWebView("快入通商户服务协议及隐私政策说明（2025版）".repeat(12), false, true));
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.web_title);
        assertTrue(title.getLeft() >= activity.findViewById(R.id.web_back).getRight());
    }
}
