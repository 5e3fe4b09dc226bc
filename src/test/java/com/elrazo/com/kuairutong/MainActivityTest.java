/*
 * Tests how MainActivity handles Flutter method calls by sending them on its channels through
 * DartCall and checking the answers. Each test gets a freshly set-up MainActivity and its engine's
 * binary messenger. A call that opens another screen is completed by popping the started intent
 * and feeding a result back through receiveResult. After that, the pending DartCall holds the
 * answer.
 */
package com.elrazo.com.kuairutong;

import static com.elrazo.com.kuairutong.DartCall.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The main channel name. license_ocr and x_log are separate channel names, reached through the
     * same messenger.
     */
    private static final String NATIVE = "flutter_native_interactive_channel";
    private MainActivity activity;
    private BinaryMessenger messenger;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private DartCall send(String channel, String method, Object arguments) {
        return DartCall.send(messenger, channel, method, arguments);
    }

    @Test
    public void readAgreementInfoOnFreshPrefs() throws Exception {
        // With nothing stored yet, the agreement flag reads NO and both times are empty.
        // WebViewActivityTest shows the page writing these values.
        JSONObject info = new JSONObject((String) send(NATIVE, "getReadAgreementInfo", null).value);
        assertEquals("NO", info.getString("readSpecialAgreement"));
        assertEquals("", info.getString("signTime"));
        assertEquals("", info.getString("readTime"));
    }

    @Test
    public void encryptedParamDecryptsBackAndWrongKeyFails() throws Exception {
        String key = "0123456789abcdef";
        // Encrypts on the license_ocr channel. The answer is JSON whose data field is a hex
        // string, which decryptionParam on the native channel turns back into the original map
        // when given the same 16-character key.
        String sealed = (String) send("license_ocr", "encryptionParam", args("key", key, "data", args("mercNum", "M1"))).value;
        String hex = new JSONObject(sealed).getString("data");
        assertEquals("M1", new JSONObject((String) send(NATIVE, "decryptionParam", args("key", key, "data", hex)).value).getString("mercNum"));
        // Decrypting with a different key is answered with error code fail.
        assertEquals("fail", send(NATIVE, "decryptionParam", args("key", "fedcba9876543210", "data", hex)).errorCode);
    }

    @Test
    public void logCallsReachTheLogger() {
        // logJson logs msg pretty-printed at DEBUG under the given tag, while any other method
        // logs at VERBOSE. Both land under the same tag in call order.
        send("x_log", "logJson", args("tag", "dart", "msg", "{\"a\":1}"));
        send("x_log", "other", args("tag", "dart", "msg", "plain"));
        ShadowLog.LogItem json = ShadowLog.getLogsForTag("dart").get(0);
        assertEquals(Log.DEBUG, json.type);
        assertEquals("{\n  \"a\": 1\n}", json.msg);
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("dart").get(1).type);
    }

    @Test
    public void locationAnswersNoFixThenTheFix() throws Exception {
        // With no enabled provider and no fix, the answer is code 01 with zero coordinates.
        JSONObject none = new JSONObject((String) send(NATIVE, "getLocational", null).value);
        assertEquals("01", none.getString("code"));
        assertEquals("0.0", none.getString("longitude"));

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // An enabled network provider with a last known fix is enough for code 00, and the
        // coordinates come back as strings.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        JSONObject found = new JSONObject((String) send(NATIVE, "getLocational", null).value);
        assertEquals("00", found.getString("code"));
        assertEquals("121.25", found.getString("longitude"));
        assertEquals("31.5", found.getString("latitude"));
        // The fix is taken from the last known location, with no request for updates registered.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void installOpensTheInstallerWithAContentUri() throws Exception {
        // The file has to exist before the call.
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        assertTrue(apk.createNewFile());
        send(NATIVE, "install", args("path", apk.getAbsolutePath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.elrazo.com.kuairutong.fileprovider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer gets a content URI under the app's provider authority rather than a file
        // path, with read permission granted on it.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void idCardScanAnswersTheFieldsAndTheAge() throws Exception {
        DartCall call = send(NATIVE, "front", null);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("front", scan.getStringExtra("side"));
        Calendar now = Calendar.getInstance();
        // The birth month is the current month and the day is 01, so the birthday has always
        // passed this year and the age is exactly 30. For current year Y the id embeds Y-30, the
        // two-digit month, then 01 and 1234.
        String birthMonth = String.format("%02d", now.get(Calendar.MONTH) + 1);
        String id = "110101" + (now.get(Calendar.YEAR) - 30) + birthMonth + "011234";
        // The list's own birth field says 1990, so an age of 30 shows the age is derived from the
        // id number. The id is the last element, and it is also answered as code.
        Intent data = new Intent()
                .putExtra("listResult", new ArrayList<>(Arrays.asList("张三", "男", "汉", "1990.01.01", "北京", id)))
                .putExtra("side", "front").putExtra("imagepath", "/sdcard/front.jpg");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, data);
        JSONObject answer = new JSONObject((String) call.value);
        assertEquals("张三", answer.getString("name"));
        assertEquals(id, answer.getString("code"));
        assertEquals(30, answer.getInt("age"));
        assertEquals("/sdcard/front.jpg", answer.getString("path"));

        DartCall back = send(NATIVE, "back", null);
        // A cancelled back-side scan answers fail.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("fail", back.value);
    }

    @Test
    public void faceLivenessWithoutTheModelAnswersFailure() {
        // Answered at once with the failure text when the liveness model is absent.
        assertEquals("失败", send(NATIVE, "KSDetect", args("bizToken", "biz-1")).value);
    }

    @Test
    public void openedScreensAnswerTheirCalls() throws Exception {
        DartCall sign = send(NATIVE, "h5_sign", args("url", "https://example.com/sign", "title", "电子签章", "hideTitle", false));
        // h5_sign starts WebViewActivity for a result, with canBack true when the call does not
        // give it.
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(true, page.getBooleanExtra("canBack", false));
        // RESULT_OK from the page answers success, and a cancel answers fail.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals("success", sign.value);
        DartCall leftSign = send(NATIVE, "h5_sign", args("url", "https://example.com/sign", "title", "电子签章", "hideTitle", false));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("fail", leftSign.value);

        // scan_code answers the qrcode extra, or fail on cancel.
        DartCall scan = send(NATIVE, "scan_code", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("qrcode", "HELLO"));
        assertEquals("HELLO", scan.value);
        DartCall cancelledScan = send(NATIVE, "scan_code", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("fail", cancelledScan.value);

        DartCall card = send(NATIVE, "bankcard", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("bankcard", "6222020000000000").putExtra("path", "/sdcard/card.jpg"));
        // The bankcard answer is JSON that carries the card number.
        assertEquals("6222020000000000", new JSONObject((String) card.value).getString("bankcard"));
    }

    @Test
    public void actionLivenessAnswersTheSavedPhotoPath() throws Exception {
        DartCall call = send(NATIVE, "JYDetect", null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        // The live screen is started with four actions in actionArray, the list that
        // LiveActivityTest works through.
        assertEquals(4, live.getParcelableArrayListExtra("actionArray").size());
        // An 8x8 NV21 buffer is 96 bytes, and takePhoto turns it into the photo bytes the screen
        // would return.
        byte[] photo = com.jyface.so.JYManager.getInstance().takePhoto(new byte[8 * 8 * 3 / 2], 8, 8);
        // Result code 1 with a data extra is LiveActivity's success. MainActivity writes the bytes
        // to meglive_data.png under appDir and answers that path.
        shadowOf(activity).receiveResult(live, 1, new Intent().putExtra("data", photo));
        assertEquals(MainActivity.appDir + "meglive_data.png", call.value);
        assertTrue(Arrays.equals(photo, java.nio.file.Files.readAllBytes(new File((String) call.value).toPath())));
    }

    @Test
    public void actionLivenessAnswersFailWhenInterruptedOrThePhotoCannotBeSaved() throws Exception {
        DartCall interrupted = send(NATIVE, "JYDetect", null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("fail", interrupted.value);

        File blocker = new File(MainActivity.appDir);
        // The directory can only be deleted once it is empty, so a photo left by another test goes
        // first. A plain file then takes the directory's path, which makes writing the photo fail.
        new File(blocker, "meglive_data.png").delete();
        blocker.delete();
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        try {
            DartCall call = send(NATIVE, "JYDetect", null);
            byte[] photo = com.jyface.so.JYManager.getInstance().takePhoto(new byte[8 * 8 * 3 / 2], 8, 8);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 1, new Intent().putExtra("data", photo));
            assertEquals("fail", call.value);
        } finally {
            // Removes the blocking file so later tests can create appDir again.
            blocker.delete();
        }
    }
}
