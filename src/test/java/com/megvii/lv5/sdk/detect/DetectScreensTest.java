/*
 * Runs the liveness detection screens under Robolectric with a local upload server and a front
 * camera, feeding NV21 frames of a drawn face until the screen reports. setUp starts the server,
 * registers the camera and points the shared reporter's context and callback at this test. open()
 * builds a screen with GrantActivity's extras, and showPreview() fires surfaceCreated so the
 * camera opens. feed() then hands frames to the camera's preview callback one at a time while
 * idling the main looper. Outcomes arrive as one "code detail result" string, and tearDown
 * destroys the screen so threads, recorders and camera stop before the next test.
 */
package com.megvii.lv5.sdk.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import app.liveness.action.ActionLivenessDetector;
import app.liveness.core.sdk.camera.CameraController;
import app.liveness.core.sdk.media.record.RecordingTask;
import app.liveness.core.sdk.media.record.VideoRecorder;

import com.elrazo.com.kuairutong.util.AesCipher;
import com.megvii.lv5.sdk.R;
import com.megvii.lv5.sdk.api.DetectCallback;
import com.megvii.lv5.sdk.api.LivenessConfig;
import com.megvii.lv5.sdk.base.DetectScreenActivity;
import com.megvii.lv5.sdk.detect.action.ActionLivenessActivity;
import com.megvii.lv5.sdk.detect.color.FlashLivenessActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

import liveness.core.sdk.impl.util.TrackReporter;
import liveness.core.sdk.model.result.ActionLivenessResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import sdk.liveness.internal.detect.state.Reporter;
import sdk.liveness.internal.detect.util.ResourceUtil;
import standin.liveness.UploadServer;

/**
 * The detection screens started as GrantActivity starts them, fed with camera frames of a drawn
 * face: a lit box before a dark background, dark eyes and mouth in it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectScreensTest {
    /**
     * Its host goes into every config, so the screens' uploads land here and can be read back with
     * uploads().
     */
    private UploadServer server;
    private String outcome;
    /**
     * The last screen opened; prompt(), showPreview() and feed() all work on it.
     */
    private DetectScreenActivity<?> screen;
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        server = UploadServer.start(60_000);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing for the screens to find.
        ShadowCamera.addCameraInfo(0, front);
        // The reporter is one shared instance; its context also builds open()'s intent, and its
        // callback keeps only the latest outcome.
        Reporter.EventReporter.INSTANCE.context = Robolectric.setupActivity(Activity.class).getApplicationContext();
        Reporter.EventReporter.INSTANCE.callback = new DetectCallback() {
            @Override public void onError(int errorCode, String detailInfo) {}
            @Override public void onSuccess(String result) {}
            @Override public void onErrorWithDetail(int errorCode, String detailInfo, String result) {
                // An empty result still leaves the separating space, which is why cancel and
                // timeout outcomes end in a space.
                outcome = errorCode + " " + detailInfo + " " + result;
            }
        };
    }

    @After
    public void tearDown() {
        // Stops the detection, the recorders and the camera.
        if (controller != null) controller.destroy();
        server.close();
    }

    /** Opens the screen with GrantActivity's intent and lets its preview surface appear. */
    private <T extends DetectScreenActivity<?>> T open(Class<T> screenClass, int livenessType) throws Exception {
        File model = File.createTempFile("model", ".bin");
        Files.write(model.toPath(), new byte[]{1, 2, 3});
        LivenessConfig config = new LivenessConfig();
        config.setApiKey("key");
        config.setBizToken("token-1");
        config.setHost(server.host());
        config.setModelPath(model.getPath());
        // livenessType is 2 for the action screen and 3 or 1 for the flash screen in these tests;
        // videoKey also decrypts the packed result in the still test.
        Intent intent = new Intent(Reporter.EventReporter.INSTANCE.context, screenClass);
        intent.putExtra("detectConfig", config);
        intent.putExtra("livenessType", livenessType);
        intent.putExtra("videoKey", "video-key-123456");
        // The intent is started from the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<T> opened = Robolectric.buildActivity(screenClass, intent).setup();
        // The controller is kept so that tearDown can destroy the screen even if an assertion
        // fails.
        controller = opened;
        screen = opened.get();
        return opened.get();
    }

    private void showPreview() {
        SurfaceView preview = screen.findViewById(R.id.megvii_liveness_preview);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Every registered callback is told that the surface exists, because the fake holder never
        // creates it by itself.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** A face centred at (cx, cy) of the frame, half its width wide. */
    private static byte[] face(int w, int h, float cx, float cy, boolean eyesOpen, boolean mouthOpen, int lum) {
        // The whole frame, chroma included, starts at luminance 30 as a dark background.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 30);
        // The face is half the width and three fifths of the height, centred at (cx*w, cy*h); in a
        // 640x480 frame centred at 0.5 that gives fw=320, fh=288, x0=160, y0=96.
        int fw = w / 2, fh = h * 3 / 5, x0 = (int) (cx * w) - fw / 2, y0 = (int) (cy * h) - fh / 2;
        fill(frame, w, x0, y0, fw, fh, lum);
        if (eyesOpen) {
            // The eyes are boxes a fifth of the face wide and a tenth high, 3/10 of the way down,
            // starting 1/5 and 3/5 across, at luminance 20.
            fill(frame, w, x0 + fw / 5, y0 + fh * 3 / 10, fw / 5, fh / 10, 20);
            fill(frame, w, x0 + fw * 3 / 5, y0 + fh * 3 / 10, fw / 5, fh / 10, 20);
        }
        // The mouth is two fifths of the face wide, 7/10 of the way down.
        if (mouthOpen) fill(frame, w, x0 + fw * 3 / 10, y0 + fh * 7 / 10, fw * 2 / 5, fh / 10, 20);
        return frame;
    }

    private static void fill(byte[] frame, int w, int x0, int y0, int width, int height, int lum) {
        // Only Y-plane rows are written, and nothing is clipped, so every box must lie inside the
        // frame.
        for (int y = y0; y < y0 + height; y++) Arrays.fill(frame, y * w + x0, y * w + x0 + width, (byte) lum);
    }

    /** The user doing an action again and again: every other pair of frames differs. */
    private static byte[] doing(int type, int w, int h, int frame) {
        // moved holds for frames 2 and 3 of every 4. Type 1 shuts the eyes while resting, type 2
        // opens the mouth, type 3 shifts the face to 0.65 across, type 4 moves it to 0.6 down, and
        // any other type stays still.
        boolean moved = frame % 4 >= 2;
        return face(w, h, type == 3 && moved ? 0.65f : 0.5f, type == 4 && moved ? 0.6f : 0.5f,
                type != 1 || moved, type == 2 && moved, 180);
    }

    /** Gives the camera's frames, one at a time, until done. */
    private void feed(IntFunction<byte[]> frames, BooleanSupplier done) throws InterruptedException {
        // A frame is given only when the detector's queue is empty and the camera is open, so each
        // frame is handled before the next and n counts delivered frames.
        CameraController camera = screen.getDetector().cameraController;
        long end = System.currentTimeMillis() + 20_000;
        for (int n = 0; !done.getAsBoolean(); ) {
            // The 20-second limit is wall-clock time, so a screen that never reaches done fails
            // instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (screen.getDetector().frameQueue.isEmpty() && camera.camera != null) {
                shadowOf(camera.camera).invokePreviewCallback(frames.apply(n++));
            }
            // Idling runs prompts and callbacks the detector posted, and the short sleep gives its
            // detect thread time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private String prompt() {
        return ((TextView) screen.findViewById(R.id.tv_megvii_liveness_prompt)).getText().toString();
    }

    private void passMirror(ActionLivenessDetector detector) throws InterruptedException {
        int w = detector.getPreviewWidth(), h = detector.getPreviewHeight();
        // A centred, open-eyed face is fed until actionIndex becomes non-negative.
        feed(n -> face(w, h, 0.5f, 0.5f, true, false, 180), () -> detector.actionIndex >= 0);
    }

    @Test
    public void actionScreenPromptsRunsTheActionsAndReports1000AfterTheUpload() throws Exception {
        ActionLivenessDetector detector = open(ActionLivenessActivity.class, 2).getDetector();
        showPreview();
        int w = detector.getPreviewWidth(), h = detector.getPreviewHeight();
        // The face sits off-centre at 0.28 of the width until a prompt appears, which must be the
        // screen's text for code 11.
        feed(n -> face(w, h, 0.28f, 0.5f, true, false, 180), () -> !prompt().isEmpty());
        assertEquals(screen.getPromptText(11), prompt());
        passMirror(detector);
        // For each action, its type and index are captured and doing() is fed until the index
        // changes or the step leaves 3.
        while (detector.currentStep == 3) {
            int type = detector.actionType, position = detector.actionIndex;
            feed(n -> doing(type, w, h, n), () -> detector.actionIndex != position || detector.currentStep != 3);
        }
        // After the actions, frames keep coming until the callback fires; its result part is the
        // path of the packed file.
        feed(n -> doing(1, w, h, n), () -> outcome != null);
        File packed = new File(detector.encryptedPath);
        assertEquals("1000 LIVENESS_FINISH " + packed.getPath(), outcome);
        assertTrue(packed.length() > 0);
        assertTrue(screen.isFinishing());
        UploadServer.Upload upload = server.uploads().get(0);
        assertEquals("token-1", upload.fields.get("biz_token"));
        assertEquals("meglive", upload.fields.get("type"));
        // The delta is Base64 (flag 0, default) of deflated JSON; its "image" must equal the
        // packed file in Base64 without line wraps (flag 2).
        JSONObject delta = new JSONObject(new String(new InflaterInputStream(new ByteArrayInputStream(
                android.util.Base64.decode(new String(upload.delta), 0))).readAllBytes()));
        assertEquals(android.util.Base64.encodeToString(Files.readAllBytes(packed.toPath()), 2), delta.getString("image"));
        assertTrue(delta.getString("track").contains("pass_liveness"));
    }

    @Test
    public void actionScreenReportsTheFailureWhenNoActionIsDoneInTime() throws Exception {
        ActionLivenessDetector detector = open(ActionLivenessActivity.class, 2).getDetector();
        showPreview();
        passMirror(detector);
        // Moving Android's clock 11 seconds ahead makes the next frames find the action overdue,
        // so a still face ends in the timeout.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        int w = detector.getPreviewWidth(), h = detector.getPreviewHeight();
        feed(n -> face(w, h, 0.5f, 0.5f, true, false, 180), () -> outcome != null);
        assertEquals("1006 LIVENESS_FAILURE:{timeout} ", outcome);
        // Finishing can be posted after the report, so the looper is idled once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingTheScreenReportsUserCancel() throws Exception {
        open(ActionLivenessActivity.class, 2);
        showPreview();
        // Closing reports at once, with an empty result.
        screen.findViewById(R.id.iv_megvii_liveness_close).performClick();
        assertEquals("1001 USER_CANCEL ", outcome);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void flashScreenFlashesUntilFlashDetectorPassesTheLitFace() throws Exception {
        FlashLivenessActivity activity = open(FlashLivenessActivity.class, 3);
        showPreview();
        int w = activity.getDetector().getPreviewWidth(), h = activity.getDetector().getPreviewHeight();
        // The face reflects the screen: brighter while it shows white.
        feed(n -> face(w, h, 0.5f, 0.5f, true, false,
                ((ColorDrawable) activity.rootView.getBackground()).getColor() == Color.BLACK ? 120 : 180),
                () -> outcome != null);
        assertEquals("1000 LIVENESS_FINISH " + activity.getDetector().encryptedPath, outcome);
        // The flash screen uploads with type "flash", where the action screen used "meglive".
        assertEquals("flash", server.uploads().get(0).fields.get("type"));
    }

    @Test
    public void handleDetectResultStepRules() throws Exception {
        ActionLivenessDetector detector = open(ActionLivenessActivity.class, 2).getDetector();
        byte[] frame = face(detector.getPreviewWidth(), detector.getPreviewHeight(), 0.5f, 0.5f, true, false, 180);
        ActionLivenessResult result = new ActionLivenessResult();
        // The track data is static and shared, so it is cleared so that only this test's events
        // are counted.
        TrackReporter.clear();
        // A mirror fault prompts on every frame but is tracked once while it repeats.
        result.qualityErrorType = 8;
        // Calling the handler twice with the same result checks that the repeated fault is not
        // tracked twice; idling runs the posted prompt update.
        ActionLivenessDetector.handleDetectResult(detector, result, frame);
        ActionLivenessDetector.handleDetectResult(detector, result, frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getPromptText(8), prompt());
        String track = TrackReporter.getTrackData();
        // Splitting on a marker and subtracting one counts how often it occurs in the track data.
        assertEquals(1, track.split("fail_mirror:too_far").length - 1);
        assertEquals(1, track.split("enter_mirror").length - 1);
        // Too dark: the camera's exposure goes up first; the prompt comes once it cannot.
        Camera camera = detector.cameraController.camera;
        Camera.Parameters parameters = camera.getParameters();
        // One step of exposure headroom: the first too-dark result uses it and leaves the old
        // prompt, and the second finds no headroom and prompts 6.
        parameters.set("max-exposure-compensation", 1);
        camera.setParameters(parameters);
        result.qualityErrorType = 6;
        ActionLivenessDetector.handleDetectResult(detector, result, frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getPromptText(8), prompt());
        assertEquals(1, camera.getParameters().getExposureCompensation());
        ActionLivenessDetector.handleDetectResult(detector, result, frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getPromptText(6), prompt());
        // A new action: its prompt shows, and actionType and actionIndex follow it.
        result.step = 3;
        result.currentIndex = 0;
        result.currentType = 3;
        ActionLivenessDetector.handleDetectResult(detector, result, frame);
        ActionLivenessDetector.handleDetectResult(detector, result, frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, detector.actionType);
        assertEquals(0, detector.actionIndex);
        // The prompt is found in two steps: the key string resource gives a name, and ResourceUtil
        // turns that name into the string id shown.
        assertEquals(screen.getString(ResourceUtil.from(screen).getStringId(
                screen.getString(R.string.key_liveness_home_promptShakeHead_text))), prompt());
        assertEquals(1, TrackReporter.getTrackData().split("enter_action:1:shake").length - 1);
    }

    @Test
    public void aPassingActionResultHoldsTheVideoEvenWhenItsListenerHearsFirst() throws Exception {
        ActionLivenessDetector detector = open(ActionLivenessActivity.class, 2).getDetector();
        showPreview();
        passMirror(detector);
        // The detect thread finishes its frame before the result below stands in for its next one.
        long end = System.currentTimeMillis() + 5_000;
        // The test waits up to five seconds for the queue to empty and the detect thread to wait,
        // so no frame is in flight when the result below is handled.
        while ((!detector.frameQueue.isEmpty() || detector.detectThread.getState() != Thread.State.WAITING)
                && System.currentTimeMillis() < end) Thread.sleep(1);
        detector.recorder.stop();
        // Its thread tells the listener before stop() returns, as it may on a device.
        VideoRecorder recorder = detector.recorder = new VideoRecorder(screen, "late") {
            @Override public void stop() {
                super.stop();
                long end = System.currentTimeMillis() + 5_000;
                while (detector.currentStep != -1 && System.currentTimeMillis() < end) Thread.yield();
            }
        };
        // Connects the new recorder to the detector's own recording listener.
        new RecordingTask(recorder, detector.recordingListener, detector.getPreviewHeight(), detector.getPreviewWidth());
        recorder.prepare();
        ActionLivenessResult result = new ActionLivenessResult();
        // Step 6 is a passing result; the recorder's output must still be among resultFiles, and
        // the detect thread must be cleared.
        result.step = 6;
        ActionLivenessDetector.handleDetectResult(detector, result, face(detector.getPreviewWidth(), detector.getPreviewHeight(), 0.5f, 0.5f, true, false, 180));
        assertTrue(detector.resultFiles.stream().anyMatch(file -> file.getPath().equals(recorder.outputPath)));
        assertNull("detection stopped, so no later frame finishes again", detector.detectThread);
        // Its upload lands here, not with a later test's server.
        while (server.uploads().isEmpty() && System.currentTimeMillis() < end + 10_000) Thread.sleep(1);
    }

    @Test
    public void flashPromptAndCloseTurnLightWhileTheScreenShowsBlack() throws Exception {
        FlashLivenessActivity activity = open(FlashLivenessActivity.class, 3);
        showPreview();
        int w = activity.getDetector().getPreviewWidth(), h = activity.getDetector().getPreviewHeight();
        ImageView close = activity.findViewById(R.id.iv_megvii_liveness_close);
        // Each row holds a background colour, the prompt colour expected with it and the close
        // icon expected with it: black goes with the flash colour and white icon, white with the
        // normal ones.
        for (int[] shown : new int[][]{{Color.BLACK, activity.flashRemindTextColor, activity.closeWhiteRes},
                {Color.WHITE, activity.normalRemindTextColor, activity.closeRes}}) {
            feed(n -> face(w, h, 0.5f, 0.5f, true, false, 180),
                    () -> ((ColorDrawable) activity.rootView.getBackground()).getColor() == shown[0]);
            assertEquals(activity.getColor(shown[1]), activity.promptView.getCurrentTextColor());
            assertEquals(shown[2], shadowOf(close.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aStillResultIsPackedAsStill() throws Exception {
        // Type 1 on the flash screen gives a still result.
        FlashLivenessActivity activity = open(FlashLivenessActivity.class, 1);
        showPreview();
        int w = activity.getDetector().getPreviewWidth(), h = activity.getDetector().getPreviewHeight();
        feed(n -> face(w, h, 0.5f, 0.5f, true, false, 180), () -> outcome != null);
        byte[] packed = Files.readAllBytes(new File(activity.getDetector().encryptedPath).toPath());
        // The packed file is decrypted with the intent's videoKey into a zip, whose entries are
        // skipped until meta.json.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(AesCipher.decrypt(packed, "video-key-123456")));
        while (!zip.getNextEntry().getName().equals("meta.json")) { }
        assertEquals("still", new JSONObject(new String(zip.readAllBytes())).getString("type"));
    }

    @Test
    public void backLeavesNoTrackEventsForTheNextSession() throws Exception {
        open(ActionLivenessActivity.class, 2);
        showPreview();
        // Opening the screen has already tracked entry, and the back key must report cancel and
        // leave the track data empty for the next session.
        assertTrue(TrackReporter.getTrackData().contains("enter_liveness"));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("1001 USER_CANCEL ", outcome);
        assertEquals("[]", TrackReporter.getTrackData());
    }
}
