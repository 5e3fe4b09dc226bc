/*
 * Drives the action-liveness screen end to end under Robolectric. Each test has MainActivity's
 * channel open the screen, presses start, then pushes synthetic camera frames while stepping the
 * paused main-thread clock. The shared controller and activity fields are set by start or recreate
 * and torn down after every test, so each test must call start first. Frames come from face, which
 * paints only the luma plane of an NV21-sized buffer. feedUntil cycles them into the camera
 * fragment's preview callback until a screen state is reached, such as the action tag, the
 * countdown text or the finishing flag.
 */
package com.dalvavex.sdk.live.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elrazo.com.kuairutong.DartCall;
import com.jyface.so.JYManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** JYDetect's screen, opened by the call through MainActivity's channel and fed camera frames. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * Frame width and height in pixels. face and dark index the luma plane as y * W + x, so every
     * frame fed must be built for exactly this size.
     */
    public static final int W = 640, H = 480;
    private ActivityController<LiveActivity> controller;
    private LiveActivity activity;

    @Before
    public void frontCameraAndSounds() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at id 0 for every test, before start builds the screen.
        ShadowCamera.addCameraInfo(0, info);
        // Frames are drawn as the clock goes, which only the test moves; every prompt plays 100 ms.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * With cameraAllowed false the permission is never granted. The screen then waits on its
     * permission request, which a test answers through onRequestPermissionsResult.
     */
    private void start(boolean cameraAllowed) {
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup takes the opened screen through create, start and resume, so every test begins on
        // a resumed activity.
        controller = DartCall.toApp("JYDetect", null).screen(LiveActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Runs after every test, so start must have set controller. recreate swaps in its new
        // controller, and that is the one closed here.
        controller.pause().stop().destroy();
    }

    /**
     * Checks that the screen shows its opening tip before the click, then steps the clock until
     * the countdown text reads 10.
     */
    private void pressStart() throws Exception {
        assertEquals("请摘掉眼镜，按提示操作", text(R.id.txt_tip));
        activity.findViewById(R.id.btn_start).performClick();
        until(() -> "10".equals(text(R.id.txt_second)));
    }

    /** A frame: a bright face on a dark ground, dark eyes and mouth of these heights, turned and tilted. */
    public static byte[] face(int turn, int tilt, int eyes, int mouth) {
        // NV21 size is W*H luma bytes followed by W*H/2 interleaved chroma bytes, so 640x480 gives
        // 307200 + 153600 = 460800. Only luma is written, so chroma stays zero.
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Normalised distance from the centre (320, 240) with radii 120 and 150, so the
                // bright ellipse spans x 200..440 and y 90..390. For example, (440, 240) gives dx
                // = 1, dy = 0 and still counts as inside.
                double dx = (x - W / 2) / 120.0, dy = (y - H / 2) / 150.0;
                frame[y * W + x] = (byte) (dx * dx + dy * dy <= 1 ? 200 : 16);
            }
        }
        // Eyes sit 45 pixels either side of centre and 40 above it, shifted by turn horizontally
        // and tilt vertically. With turn = -30 the left eye centre moves from x 275 to 245.
        dark(frame, W / 2 - 45 + turn, H / 2 - 40 + tilt, 30, eyes);
        dark(frame, W / 2 + 45 + turn, H / 2 - 40 + tilt, 30, eyes);
        // The mouth follows turn but not tilt. It is 60 wide and centred 70 below the face centre,
        // at y 310.
        dark(frame, W / 2 + turn, H / 2 + 70, 60, mouth);
        return frame;
    }

    /**
     * Fills a w by h box centred at (cx, cy) with luma 20. The integer halves drop a row for odd h
     * (h = 3 paints 2 rows), and h = 0 paints nothing, so eyes = 0 draws no eyes at all. There is
     * no bounds check, so boxes must lie inside the frame.
     */
    private static void dark(byte[] frame, int cx, int cy, int w, int h) {
        for (int y = cy - h / 2; y < cy + h / 2; y++) {
            for (int x = cx - w / 2; x < cx + w / 2; x++) {
                frame[y * W + x] = 20;
            }
        }
    }

    /** Lets the screen run 20 ms at a time until done holds, showing the frames in turn. */
    private void feedUntil(BooleanSupplier done, byte[]... frames) throws Exception {
        // The condition is checked before each step, so a state already reached costs no time. The
        // cap of 2000 steps is 40 simulated seconds at 20 ms each.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("did not get there", i < 2000);
            // When frames are given, step i shows frames[i % length]. Two frames therefore
            // alternate every 20 ms, for example eyes open then eyes absent.
            if (frames.length > 0) {
                // The camera is a private field of a child fragment of the fragment in
                // R.id.content. It is looked up again on every step, so a camera reopened after
                // pause or recreate is the one fed.
                Fragment liveFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                Fragment liveView = liveFragment.getChildFragmentManager().findFragmentById(R.id.container);
                Field camera = liveView.getClass().getDeclaredField("camera");
                camera.setAccessible(true);
                shadowOf((Camera) camera.get(liveView)).invokePreviewCallback(frames[i % frames.length]);
            }
            // Moves the main looper's clock 20 ms and runs whatever fell due in that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A short real sleep, since idleFor moves only the main looper; work on other threads
            // gets wall-clock time between steps.
            Thread.sleep(3);
        }
    }

    /**
     * Steps the clock with no frames fed, for waits that depend only on timers or the UI.
     */
    private void until(BooleanSupplier done) throws Exception {
        feedUntil(done);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Null when the view is not in the layout yet. The permission test relies on this to wait
        // for the UI to appear.
        return view == null ? null : view.getText().toString();
    }

    private int action() {
        // The current action index is read from the help icon's tag. The cast throws if the tag is
        // unset or not an Integer.
        return (int) activity.findViewById(R.id.img_help).getTag();
    }

    @Test
    public void fourActionsDoneEndWithResultOneAndThePhoto() throws Exception {
        start(true);
        pressStart();
        // Waits for one countdown tick before feeding frames.
        until(() -> "9".equals(text(R.id.txt_second)));
        // Eyes alternate between open (height 14) and absent (0) until the tag moves on to action
        // 1. The next steps alternate turn -30/+30, tilt -20/+20 and mouth 6/30 in the same way.
        feedUntil(() -> action() == 1, face(0, 0, 14, 6), face(0, 0, 0, 6));
        feedUntil(() -> action() == 2, face(-30, 0, 14, 6), face(30, 0, 14, 6));
        feedUntil(() -> action() == 3, face(0, -20, 14, 6), face(0, 20, 14, 6));
        feedUntil(() -> "检测完成".equals(text(R.id.txt_second)), face(0, 0, 14, 6), face(0, 0, 14, 30));
        // The completion text shows first; finishing follows on later clock steps.
        until(activity::isFinishing);
        // Result code 1 is the success code, the same one MainActivityTest feeds back to
        // MainActivity with a photo.
        assertEquals(1, shadowOf(activity).getResultCode());
        // JYManager collects one photo per completed action, and the first of them is returned in
        // the data extra.
        ArrayList<byte[]> photos = JYManager.getInstance().getPhotos();
        assertEquals(4, photos.size());
        assertArrayEquals(photos.get(0), shadowOf(activity).getResultIntent().getByteArrayExtra("data"));
    }

    @Test
    public void noFaceThenNoActionEndsWithTheTimeout() throws Exception {
        start(true);
        pressStart();
        // An all-zero frame has no bright region, which the screen reports as no face found.
        feedUntil(() -> "人脸不达标：未检测到人脸".equals(text(R.id.txt_error)), new byte[W * H * 3 / 2]);
        // Repeating the same still face performs no action, so the run ends on the action timer
        // with result code 2.
        feedUntil(() -> shadowOf(activity).getResultCode() == 2, face(0, 0, 14, 6));
        until(activity::isFinishing);
        assertEquals("异常停止:动作超时", text(R.id.txt_error));
        // The countdown text is cleared once the run stops.
        assertEquals("", text(R.id.txt_second));
    }

    @Test
    public void helpOpensOnTheCurrentActionAndClosingResumes() throws Exception {
        start(true);
        pressStart();
        feedUntil(() -> action() == 1, face(0, 0, 14, 6), face(0, 0, 0, 6));
        View helpButton = activity.findViewById(R.id.img_help);
        assertEquals("帮助", text(R.id.img_help));
        // Opening help disables its button until the dialog is closed.
        helpButton.performClick();
        assertFalse(helpButton.isEnabled());
        Fragment liveFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The dialog fragment appears in the live fragment's child manager under tag dialog only
        // after the clock moves, so the test waits for it.
        until(() -> liveFragment.getChildFragmentManager().findFragmentByTag("dialog") != null);
        Dialog help = ((DialogFragment) liveFragment.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The help text names the action at index 1, the one that the turning frames fed after
        // closing complete.
        assertEquals("缓慢摇头", ((TextView) help.findViewById(R.id.tv_help)).getText().toString());
        // The guide pager advances by itself as the clock runs.
        until(() -> ((ViewPager) help.findViewById(R.id.vp_guide)).getCurrentItem() == 1);

        help.findViewById(R.id.btn_close).performClick();
        // Closing must both dismiss the dialog and re-enable the help button before detection goes
        // on to action 2.
        until(() -> !help.isShowing() && helpButton.isEnabled());
        feedUntil(() -> action() == 2, face(-30, 0, 14, 6), face(30, 0, 14, 6));
    }

    @Test
    public void deniedCameraShowsTheDialogAndCloses() throws Exception {
        start(false);
        // A CAMERA denial brings up an AlertDialog, and its positive button closes the screen.
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(activity::isFinishing);
    }

    @Test
    public void interruptedCameraRequestWaitsForTheOpenOne() throws Exception {
        start(false);
        // Empty arrays are what an interrupted permission request delivers. The screen must show
        // no denial dialog and keep waiting for the next result.
        activity.onRequestPermissionsResult(9999, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The tip view is present only after the grant.
        until(() -> text(R.id.txt_tip) != null);
        pressStart();
    }

    @Test
    public void backStillClosesAfterTurning() throws Exception {
        start(true);
        // A copy of the current configuration with only the orientation changed.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // The back button must still finish the screen after the configuration change.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The system ends the screen, keeping its state, and builds it again from that state. */
    private void recreate() {
        // Filled by saveInstanceState and handed to the new instance through setup(saved).
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        // Rebuilt from the same intent, so the new instance sees the extras MainActivity sent.
        controller = Robolectric.buildActivity(LiveActivity.class, activity.getIntent()).setup(saved);
        activity = controller.get();
    }

    @Test
    public void recreatedWithTipOrHelpOpenStartsAfresh() throws Exception {
        start(true);
        // The first recreation happens on the tip, and pressStart then checks that the tip is
        // shown again.
        recreate();
        pressStart();
        activity.findViewById(R.id.img_help).performClick();
        Fragment liveFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        until(() -> liveFragment.getChildFragmentManager().findFragmentByTag("dialog") != null);
        // The second recreation happens with the help dialog open. The new screen must still come
        // back to the tip and complete action 0.
        recreate();
        pressStart();
        feedUntil(() -> action() == 1, face(0, 0, 14, 6), face(0, 0, 0, 6));
    }

    @Test
    public void leavingAndComingBackGoesOnWithTheCurrentAction() throws Exception {
        start(true);
        pressStart();
        // Backgrounds and restores the same instance, unlike recreate. The action under way must
        // still complete with fresh frames.
        controller.pause().stop();
        controller.restart().resume();
        feedUntil(() -> action() == 1, face(0, 0, 14, 6), face(0, 0, 0, 6));
    }
}
