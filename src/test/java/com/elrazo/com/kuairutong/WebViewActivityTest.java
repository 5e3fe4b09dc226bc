/*
 * Tests WebViewActivity as opened by MainActivity's h5 and service calls, driving the page side
 * through the _dsbridge JavaScript interface as the page's script would. Before each test, a
 * merchant token and number are stored in the Flutter shared-preferences file, and bridge methods
 * read them back into their answers. Tests open a page with open, call bridge methods with page,
 * and check titles, loaded URLs, finishing results and the scripts evaluated back into the page.
 * close tears the screen down and may run more than once per test.
 */
package com.elrazo.com.kuairutong;

import static com.elrazo.com.kuairutong.DartCall.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Loaded as given, and checked against the last loaded URL.
     */
    private static final String URL = "https://pages.example/sign";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private SharedPreferences prefs;

    @Before
    public void merchant() {
        // The shared_preferences plugin stores keys with a flutter. prefix in this file. commit
        // writes synchronously, so the page sees the values at once.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("flutter.token", "T1").putString("flutter.merchant_no", "M100").commit();
    }

    @After
    public void close() {
        // Null only when no page was opened.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Sends the call (URL, title, hideTitle, more) through MainActivity's channel; starts the page it opens. */
    private void open(String method, String title, boolean hideTitle, Object... more) {
        // The extra pairs go in first, and url, title and hideTitle are put over them, so those
        // three always come from the named parameters.
        Map<String, Object> args = args(more);
        args.putAll(args("url", URL, "title", title, "hideTitle", hideTitle));
        open(DartCall.toApp(method, args));
    }

    private void open(DartCall call) {
        controller = call.screen(WebViewActivity.class).setup();
        activity = controller.get();
    }

    private DWebView webView() {
        return activity.findViewById(R.id.web_view);
    }

    /** A call of the page's script, as dsbridge.js makes it; answers the JSON it gets back. */
    private JSONObject page(String method, String argsJson) throws Exception {
        // The interface the page's script calls. bridge.call takes the method name and a JSON
        // string holding data (plus _dscbstub for async calls) and returns the JSON answer.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(webView()).getJavascriptInterface("_dsbridge");
        return new JSONObject(bridge.call(method, argsJson));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.web_title)).getText().toString();
    }

    @Test
    public void signPageShowsTitleAndUrlAndHandsTheMerchantDataEncrypted() throws Exception {
        open("h5_sign", "电子签章", false, "transKeyToken", "TK", "devId", "D7", "secretKey", "K9");
        assertEquals("电子签章", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_title_bar).getVisibility());
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());

        JSONObject answer = page("bridgeData", "{\"data\":{}}");
        // The bridgeData answer's data field is ciphertext. Decrypted, it carries the stored token
        // and merchant number plus the devId, transKeyToken and secretKey (as key) passed in the
        // call.
        JSONObject data = new JSONObject(RequestCrypto.decrypt(answer.getString("data"), "YOUR_ENCRYPTION_KEY"));
        assertEquals("T1", data.getString("token"));
        assertEquals("M100", data.getString("mercNum"));
        assertEquals("D7", data.getString("devId"));
        assertEquals("TK", data.getString("transKeyToken"));
        assertEquals("K9", data.getString("key"));
    }

    @Test
    public void pageClosingItselfIsOkAndBackIsCanceled() throws Exception {
        open("h5_sign", "电子签章", false);
        // The method name is used as spelled. It saves the signing time and the read time, and
        // readTime arrives as a number but is stored as the string 30.
        page("bridgeSpecialAgreemen", "{\"data\":{\"signTime\":\"2024-05-06 07:08:09\",\"readTime\":30}}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // what getReadAgreementInfo answers
        assertEquals("YES", prefs.getString("flutter.read_special_agreement", "NO"));
        assertEquals("2024-05-06 07:08:09", prefs.getString("flutter.sign_time", ""));
        assertEquals("30", prefs.getString("flutter.read_time", ""));
        // Closes this page before the next open replaces the controller.
        close();

        open("h5_integral", "积分", false);
        page("closeWebview", "{\"data\":{}}");
        // closeWebview also ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        close();

        open("h5_sign", "电子签章", false);
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
        // The title bar's back button finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        close();

        open("h5_sign", "电子签章", false, "canBack", false);
        // With canBack false, system back leaves the page open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hideTitleHidesTheBarAndThePageSetsTheTitle() throws Exception {
        open("h5_firstPage_addServiceAndBanner", "首页", true);
        // hideTitle true hides the whole bar, yet the page can still set the title text.
        assertEquals(View.GONE, activity.findViewById(R.id.web_title_bar).getVisibility());
        page("bridgeAppTitle", "{\"data\":{\"type\":\"押金\"}}");
        assertEquals("押金", title());
        // Both methods set the title from data.type.
        page("bridgeDepositTerminalTitleRight", "{\"data\":{\"type\":\"记录\"}}");
        assertEquals("记录", title());
    }

    @Test
    public void getMerchantNoAsynCompletesWithTheMerchantNumber() throws Exception {
        open("h5_advertisement", "广告", false);
        // An async call answers only code 0 right away. The result goes to the callback named in
        // _dscbstub once the main looper runs.
        assertEquals(0, page("getMerchantNoAsyn", "{\"data\":{},\"_dscbstub\":\"dscb1\"}").getInt("code"));
        shadowOf(Looper.getMainLooper()).idle();
        // The result string is wrapped as data and passed to dscb1, which is then deleted from
        // window.
        assertEquals("dscb1({\"data\":\"{\\\"userId\\\":\\\"M100\\\"}\"}.data);delete window.dscb1;",
                shadowOf(webView()).getLastEvaluatedJavascript());
        // The sync variant answers the same userId JSON directly.
        assertEquals("{\"userId\":\"M100\"}", page("getMerchantNo", "{\"data\":{}}").getString("data"));
    }

    @Test
    public void scanQRcodeOpensTheScannerAndHandsTheCodeToThePage() throws Exception {
        open("h5_depositTerminal", "终端押金", false);
        page("bridgeScanQRcode", "{\"data\":{}}");
        // bridgeScanQRcode starts ScanCodeActivity for a result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // A cancelled result comes first and the OK one after it. The last evaluated script
        // carries the scanned code as a one-element JSON array string.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode", "SN-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window._handleMessageFromNative({\"method\":\"bridgeScanQRcode\",\"data\":\"[\\\"SN-42\\\"]\"});",
                shadowOf(webView()).getLastEvaluatedJavascript());
    }

    @Test
    public void launchMiniprogramSendsNothingWhileWeChatIsAbsent() throws Exception {
        open("h5_advertisement", "广告", false);
        // Answered with code 0 even though nothing is launched; no activity starts and the page
        // stays open.
        assertEquals(0, page("launchMiniprogram", "{\"data\":{\"appId\":\"gh_1\",\"path\":\"pages/a\",\"type\":2}}").getInt("code"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceCallOpensTheCustomerServicePage() {
        DartCall call = DartCall.toApp("service", args("url", "https://pages.example/service", "title", "在线客服", "hideTitle", false));
        // The service call answers success as soon as it opens the page.
        assertEquals("success", call.value);
        open(call);
        assertEquals("在线客服", title());
        assertEquals("https://pages.example/service", shadowOf(webView()).getLastLoadedUrl());
        // Back finishes this page, since canBack is not switched off.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLongTitleStaysClearOfBack() {
        // Robolectric measures a character as one pixel wide, so the title is said over and over.
        open("h5_sign", "快入通商户服务协议及隐私政策说明（2025版）".repeat(12), false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.web_title);
        // After layout, the title's left edge must not fall before the back button's right edge.
        assertTrue(title.getLeft() >= activity.findViewById(R.id.web_back).getRight());
    }
}
