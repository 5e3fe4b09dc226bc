/*
 * Drives GrantActivity, the page with the agreement tick box and the begin button, under
 * Robolectric. Each test builds the page from the intent that an accepted licence produces, then
 * taps or presses back. It then checks the views, the next started activity, the errors sent to
 * the callback and the uploads that a local UploadServer receives. The @Before step fills the
 * shared Reporter singleton with a context and a recording callback, so each test starts with the
 * state detection would leave. @After destroys every page built through start() and closes the
 * server. Tests that wait for uploads use waitFor, which keeps idling the main looper while it
 * polls, so work posted back to it can run.
 */
package com.megvii.lv5.sdk.detect.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;


import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.api.DetectCallback;
import com.megvii.lv5.sdk.api.LivenessConfig;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sdk.liveness.internal.detect.state.Reporter;
import standin.liveness.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class GrantActivityTest {
	/**
	 * Robolectric's application context; the Reporter singleton, the intents and the string
	 * lookups all use it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Each error sent with detail, as "code detail", in order; the back test compares the whole
	 * list as text.
	 */
	private final List<String> reports = new ArrayList<>();
	private final List<ActivityController<?>> started = new ArrayList<>();
	private UploadServer server;

	@Before
	public void startLikeStartDetection() throws Exception {
		// A fresh server for each test, so its upload count starts at zero; its host goes into
		// each page's config.
		server = UploadServer.start(30_000);
		// What startDetection sets before the licence request.
		Reporter reporter = Reporter.EventReporter.INSTANCE;
		reporter.context = context;
		reporter.callback = new DetectCallback() {
			@Override public void onError(int errorCode, String detailInfo) { }
			// Only errors sent with detail are recorded, so reports never shows calls to onError
			// or onSuccess.
			@Override public void onErrorWithDetail(int errorCode, String detailInfo, String result) {
				reports.add(errorCode + " " + detailInfo);
			}
			@Override public void onSuccess(String result) { }
		};
	}

	@After
	public void closePagesAndServer() {
		// Destroys the pages before the server closes, so no page still running outlives its
		// server.
		for (ActivityController<?> controller : started) {
			controller.destroy();
		}
		server.close();
	}

	/** The intent LicenseCallback builds on an accepted licence. */
	private GrantActivity start(int livenessType) {
		// The bizToken set here is read back by the begin test from the next intent and by the
		// back test from the upload's biz_token field; setHost sends uploads to this test's
		// server.
		LivenessConfig config = new LivenessConfig();
		config.setApiKey("key");
		config.setBizToken("token-1");
		config.setHost(server.host());
		// The page gets its extras under the keys liveness_type and detect_config, while the
		// intent it starts is read under livenessType and detectConfig, so the keys differ between
		// the two.
		Intent intent = new Intent().setClassName(context, "com.megvii.lv5.sdk.detect.guide.GrantActivity")
				.putExtra("liveness_type", livenessType).putExtra("detect_config", config)
				.putExtra("videoKey", "video-key").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<GrantActivity> controller = Robolectric.buildActivity(GrantActivity.class, intent);
		started.add(controller);
		// setup() takes the page through create, start, resume and visible, so its views exist and
		// take clicks at once.
		return controller.setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Running out the 10 seconds ends the wait without failing; the assertions after each call
		// then report whatever did not arrive.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Robolectric leaves tasks posted to the main looper queued until it is idled, so each
			// round runs them before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Lets answers still under way arrive. */
	private static void settle() throws InterruptedException {
		// The condition only turns true after half a second, so this idles and sleeps for that
		// long, which gives late repeats of an upload time to show in the counts that follow.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static String text(GrantActivity activity, int id) {
		// Throws ClassCastException if the id does not name a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTitleTipsUntickedBoxAndBeginButton() {
		GrantActivity activity = start(2);
		// Runs work posted to the main looper before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.face_screen_tips), text(activity, R.id.tv_megvii_liveness_guide_title));
		assertEquals("我已阅读并同意", text(activity, R.id.tv_megvii_liveness_guide_tips));
		assertEquals("《人脸验证服务协议》", text(activity, R.id.tv_user_agreement_link));
		assertEquals("开始检测", text(activity, R.id.bt_megvii_liveness_begin_detect));
		// Unticked, the box leaves the begin button at half opacity; the tick test expects 1.0
		// once it is ticked.
		assertFalse(activity.agreementCheckBox.isChecked());
		assertEquals(0.5F, activity.beginButton.getAlpha(), 0F);
	}

	@Test
	public void beginWithoutTheTickShowsTheAgreementToastAndStays() {
		GrantActivity activity = start(2);
		// Clicked while the box is still unticked.
		activity.beginButton.performClick();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals("请先阅读并勾选同意协议", toast.getText().toString());
		// The page neither finishes nor starts another activity; it only shows the toast.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tickThenBeginOpensTheScreenOfTheType() {
		// Each row pairs a liveness type with the class of the screen it should open.
		String[][] screens = {{"1", "com.megvii.lv5.sdk.detect.color.FlashLivenessActivity"},
				{"2", "com.megvii.lv5.sdk.detect.action.ActionLivenessActivity"}};
		for (String[] screen : screens) {
			GrantActivity activity = start(Integer.parseInt(screen[0]));
			shadowOf(Looper.getMainLooper()).idle();
			// The click goes to the hot area around the box, not to the box itself, and must still
			// tick it.
			activity.findViewById(R.id.linearlayout_checkbox_hot_area).performClick();
			assertTrue(activity.agreementCheckBox.isChecked());
			assertEquals(1.0F, activity.beginButton.getAlpha(), 0F);
			activity.beginButton.performClick();
			// The intent from the begin click passes on the type, the video key and the config
			// under the camelCase keys.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screen[1], started.getComponent().getClassName());
			assertEquals(Integer.parseInt(screen[0]), started.getIntExtra("livenessType", 0));
			assertEquals("video-key", started.getStringExtra("videoKey"));
			assertEquals("token-1", ((LivenessConfig) started.getSerializableExtra("detectConfig")).getBizToken());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void backReportsUserCancelAndUploadsTheCancelRecord() throws Exception {
		GrantActivity activity = start(2);
		// Back is sent through dispatchKeyEvent as a key press would be, with the down event
		// alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Exactly one error is reported: code 1001 with USER_CANCEL.
		assertEquals("[1001 USER_CANCEL]", reports.toString());
		// The upload may land after back returns, so the test polls for up to 10 seconds.
		waitFor(() -> !server.uploads().isEmpty());
		UploadServer.Upload upload = server.uploads().get(0);
		assertEquals("/faceid/v5/sdk/internal/upload", upload.path);
		assertEquals("token-1", upload.fields.get("biz_token"));
		// type carries the page's liveness type, 2 here.
		assertEquals("2", upload.fields.get("type"));
		// delta is Base64 text with no line breaks, holding zlib-compressed UTF-8 JSON, so reading
		// it undoes the steps in reverse: Base64, then inflate, then parse.
		byte[] packed = android.util.Base64.decode(new String(upload.delta), android.util.Base64.NO_WRAP);
		JSONObject delta = new JSONObject(new String(new InflaterInputStream(new ByteArrayInputStream(packed)).readAllBytes(), "UTF-8"));
		// params is itself a JSON object stored as a string, so it is parsed a second time.
		JSONObject params = new JSONObject(delta.getString("params"));
		// The record carries result code 3003 and a track that names the back click on the
		// agreement page.
		assertEquals(3003, params.getInt("result_code"));
		assertTrue(delta.getString("track").contains("protocol_page_click_back"));
	}

	@Test
	public void aFailedUploadIsRetriedOnlyOnA500AndAtMostThreeTimes() throws Exception {
		// failNext is set before the page opens, so the first upload already meets it. With 500
		// the test expects uploadAttempts to reach 4 and the server to receive 4 uploads.
		server.failNext(100, 500);
		GrantActivity activity = start(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> activity.uploadAttempts == 4);
		// settle then confirms that no fifth upload follows the fourth.
		settle();
		assertEquals(4, activity.uploadAttempts);
		assertEquals(4, server.uploads().size());

		// The second page meets 400 instead: the server gets only one more upload, 5 in all, and
		// this page's uploadAttempts stays 0.
		server.failNext(100, 400);
		GrantActivity refused = start(1);
		refused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> server.uploads().size() == 5);
		settle();
		assertEquals(5, server.uploads().size());
		assertEquals(0, refused.uploadAttempts);
	}

	@Test
	public void theLinkOpensTheAgreementPageWhoseCloseBarFinishesIt() {
		GrantActivity activity = start(2);
		TextView link = activity.findViewById(R.id.tv_user_agreement_link);
		// A down and an up 50 ms apart at (1, 1) make a tap that goes through the link's touch
		// handling, as a real tap would.
		long now = SystemClock.uptimeMillis();
		link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The tap starts UserAgreementActivity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());

		// The started intent is used to build the agreement page itself, so the page sees exactly
		// what the link sent.
		UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, started).setup().get();
		WebView web = page.findViewById(R.id.web_agreement);
		// Robolectric's WebView shadow records the last URL the page asked it to load.
		assertEquals("http://liveness-sdk.example/agreement/agreement.html", shadowOf(web).getLastLoadedUrl());
		// The same back-control id as on GrantActivity closes the agreement page.
		page.findViewById(R.id.ll_bar_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theBeginButtonShowsBelowTheBackControlWithoutTheLogo() {
		GrantActivity activity = start(2);
		// Idling before the sizes are read lets layout run.
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View back = activity.findViewById(R.id.ll_bar_left);
		// The button has been laid out with a height. It starts at or below the back control's
		// bottom and ends inside the back control's parent.
		assertTrue(activity.beginButton.getHeight() > 0);
		assertTrue(activity.beginButton.getTop() >= back.getBottom());
		assertTrue(activity.beginButton.getBottom() <= ((android.view.View) back.getParent()).getHeight());
	}
}
