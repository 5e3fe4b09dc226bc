/*
 * Covers the card and licence OCR screens: opening through MainActivity's channel with the licence
 * refused, the preview-size choice, the scan-region hand-off, licence-expiry warnings and NV21 to
 * ARGB conversion. Surfaces are driven by calling the SurfaceHolder callbacks directly. The camera
 * parameters read back through ShadowCamera show what the screen chose.
 */
package com.elrazo.com.kuairutong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elrazo.com.kuairutong.views.BankViewfinderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OcrScanTest {

    /** Starts the screen that the call opens through MainActivity's channel. */
    private static <T extends EtScanCardActivity> T open(Class<T> screen, String method) {
        // Builds the screen from the intent the call started and runs it through resume.
        return DartCall.toApp(method, null).screen(screen).setup().get();
    }

    private static void surface(EtScanCardActivity scan, boolean created) {
        SurfaceView view = scan.findViewById(R.id.surface_scan);
        // Calls every registered callback by hand, so the test decides when the surface appears
        // and when it goes.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /** The refused licence shows, the card frame shows, a frame reads nothing, back answers cancel. */
    private static void refusedScanGoesBackCancelled(EtScanCardActivity scan) {
        ShadowToast.reset();
        surface(scan, true);
        // The refused licence is reported in a toast that includes the return code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("激活失败:nRet = "));
        ViewGroup root = scan.findViewById(R.id.rootLayout);
        // The viewfinder overlay is the last child of the root, drawn above the camera surface.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof BankViewfinderView);

        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An empty frame of the camera's preview size is fed. With nothing read, the screen stays
        // open.
        scan.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        camera.release();
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.img_btn_scan_back).performClick();
        assertTrue(scan.isFinishing());
        // Back answers RESULT_CANCELED with no intent, which MainActivity turns into fail.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNull(shadowOf(scan).getResultIntent());
    }

    @Test
    public void bankcardScanRefusedByLicenceAnswersFail() {
        refusedScanGoesBackCancelled(open(EtScanCardActivity.class, "bankcard"));
    }

    @Test
    public void idCardScanRefusedByLicenceAnswersFail() {
        refusedScanGoesBackCancelled(open(EtScanActivity.class, "front"));
    }

    @Test
    public void licenseOcrRefusedByLicenceAnswersFail() {
        // licenseOCR with an image path answers fail straight away.
        assertEquals("fail", DartCall.toApp("licenseOCR", Collections.singletonMap("path", "/sdcard/license.jpg")).value);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void previewTakesTheSmallestSizeOfTheScreenRatioWithHeightIn700To1200() {
        Camera probe = Camera.open();
        // The test relies on the parameters being shared through the shadow. Sizes set here are
        // the ones the screen's camera sees, and the size it picks can be read back.
        ShadowCamera.ShadowParameters sizes = shadowOf(probe.getParameters());
        probe.release();
        // Resets to the shadow's default list before any sizes are added.
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(1440, 1080);
        sizes.addSupportedPreviewSize(960, 540);
        // None of these qualifies: 1440x1080 is 4:3, 960x540 is 16:9 but below 700, and 2560x1440
        // is above 1200. In that case 1280x720 is the expected result.
        sizes.addSupportedPreviewSize(2560, 1440);

        EtScanCardActivity scan = open(EtScanCardActivity.class, "bankcard");
        surface(scan, true);
        assertEquals(1280, sizes.getPreviewWidth());
        assertEquals(720, sizes.getPreviewHeight());

        surface(scan, false);
        // After the surface goes away, two 16:9 sizes in range are added. When the surface
        // returns, the smaller one, 1600x900, wins over 1920x1080.
        sizes.addSupportedPreviewSize(1920, 1080);
        sizes.addSupportedPreviewSize(1600, 900);
        surface(scan, true);
        assertEquals(1600, sizes.getPreviewWidth());
        assertEquals(900, sizes.getPreviewHeight());
    }

    /** Keeps the regions handed to the scanners. */
    public static class RegionProbe extends EtScanCardActivity {
        /**
         * Holds copies of each region, so later changes to the passed array don't alter what was
         * recorded.
         */
        final List<int[]> regions = new ArrayList<>();

        @Override
        void setScanRegion(int[] roi) {
            regions.add(roi.clone());
            super.setScanRegion(roi);
        }
    }

    @Test
    public void aScannerStartedOnANewSurfaceGetsTheRegionToo() {
        // Built without an intent, since only the surface callbacks are under test.
        RegionProbe scan = Robolectric.buildActivity(RegionProbe.class).setup().get();
        surface(scan, true);
        surface(scan, false);
        surface(scan, true);
        // Each surface creation hands over the region once, and the second region equals the
        // first.
        assertEquals(2, scan.regions.size());
        assertArrayEquals(scan.regions.get(0), scan.regions.get(1));
    }

    private static String expiryWarning(EtScanCardActivity scan, String end, int year, int month, int day) {
        ShadowToast.reset();
        Time now = new Time();
        // Time counts months from 0, hence month - 1.
        now.set(day, month - 1, year);
        scan.warnIfExpiring(end, now);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void expiryWarnsWithTheDaysLeftCountingTheEndDay() {
        EtScanCardActivity scan = open(EtScanCardActivity.class, "bankcard");
        // Days are counted with the end day included: the 24th to the 30th is 7 days and warns,
        // while from the 23rd it would be 8 and shows no toast.
        assertEquals("授权将于7天后到期", expiryWarning(scan, "2024-04-30", 2024, 4, 24));
        assertNull(expiryWarning(scan, "2024-04-30", 2024, 4, 23));
        // Across a month end: the 28th, 29th and 30th plus the 1st to the 3rd make 6.
        assertEquals("授权将于6天后到期", expiryWarning(scan, "2024-05-03", 2024, 4, 28));
        // In a leap year the 27th, 28th and 29th of February plus the 1st and 2nd of March make 5.
        // The century year that is not a leap year gives 4.
        assertEquals("授权将于5天后到期", expiryWarning(scan, "2024-03-02", 2024, 2, 27));
        assertEquals("授权将于4天后到期", expiryWarning(scan, "1900-03-02", 1900, 2, 27));
        // Across the year end: the 29th, 30th and 31st plus the 1st and 2nd make 5. An end date
        // more than a month off gives no toast.
        assertEquals("授权将于5天后到期", expiryWarning(scan, "2025-01-02", 2024, 12, 29));
        assertNull(expiryWarning(scan, "2024-06-03", 2024, 4, 28));
    }

    private static int gray(int y) {
        // Packs one luma value into equal R, G and B with full alpha, so gray(100) = 0xff646464.
        return 0xff000000 | y << 16 | y << 8 | y;
    }

    @Test
    public void nv21ToArgbGivesEach2x2BlockItsOwnVuPair() {
        // 4x4: Y 100 everywhere; VU pairs of the blocks top-left, top-right, bottom-left, bottom-right.
        byte[] frame = new byte[24];
        java.util.Arrays.fill(frame, 0, 16, (byte) 100);
        // One VU pair per 2x2 block. The pair 128, 128 is zero chroma, so the top-right block
        // stays gray at Y 100, while 0 and 255 push a channel out of range and get clamped.
        byte[] vu = {(byte) 178, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 228, 0, (byte) 255};
        System.arraycopy(vu, 0, frame, 16, 8);
        int red = 0xffaa4164, blue = 0xff6442ff, clamped = 0xff0093ff;
        assertArrayEquals(new int[] {
                red, red, gray(100), gray(100),
                red, red, gray(100), gray(100),
                blue, blue, clamped, clamped,
                blue, blue, clamped, clamped}, EtScanCardActivity.nv21ToArgb(frame, 4, 4));
    }
}
