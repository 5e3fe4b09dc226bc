/*
 * Drives the code-scanning screen under Robolectric the way the Dart "scan_code" call opens it,
 * then gives it either a synthetic camera preview frame or a PNG picked from the gallery and
 * checks how it finishes. Setup clears the beep player, opens the activity, runs surfaceCreated so
 * the screen sets up its camera, and only then reads the camera field. frame() needs that camera
 * for the preview size, so every test depends on this order. code() and pixels() turn text into
 * ZXing matrices and pixels, and results are read from the shadow activity's result code and its
 * "qrcode" extra.
 */
package com.elrazo.com.kuairutong.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elrazo.com.kuairutong.DartCall;
import com.elrazo.com.kuairutong.R;
import com.elrazo.com.kuairutong.util.BarcodeDecoder;
import com.elrazo.com.kuairutong.util.BeepUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The scanner as the "scan_code" call through MainActivity's channel opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {
    private ScanCodeActivity activity;
    private Camera camera;

    @Before
    public void openScanner() {
        // Supplies media info for every data source (150 ms long, no preparation delay), so the
        // beep's player can be prepared and started under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // The beep test reads this same static afterwards, so clearing it here means any player
        // found there was created during that test.
        ReflectionHelpers.setStaticField(BeepUtil.class, "player", null); // as in a fresh process
        activity = DartCall.toApp("scan_code", null).screen(ScanCodeActivity.class).setup().get();
        SurfaceView view = activity.findViewById(R.id.surface_scan_code);
        // The fake holder never creates a surface by itself; calling every registered callback is
        // what lets the screen open its camera before the field is read below.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        camera = ReflectionHelpers.getField(activity, "camera");
    }

    private static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception {
        return new MultiFormatWriter().encode(text, format, width, height);
    }

    /** An NV21 preview frame, grey, with the code's dark modules drawn in. */
    private byte[] frame(BitMatrix code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full Y plane followed by a half-size interleaved chroma plane, so it takes
        // width*height*3/2 bytes; a 640x480 preview gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Both planes start at 200, so the luminance is a light grey against which the dark
        // modules (10) stand out sharply.
        Arrays.fill(nv21, (byte) 200);
        // A null code leaves the frame plain grey, which is what the no-code test sends.
        for (int y = 0; code != null && y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) nv21[(y + 40) * size.width + x + 60] = 10;
        return nv21;
    }

    private static int[] pixels(BitMatrix code) {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = code.get(i % code.getWidth(), i / code.getWidth()) ? 0xff000000 : 0xffffffff;
        return pixels;
    }

    /** Hands the scanner a picture as the gallery would: a PNG file behind the chosen Uri. */
    private void pickFromGallery(BitMatrix code, int width, int height) throws Exception {
        // The album button has to start an activity for result; its intent is taken back here so
        // it can be answered with the picture.
        activity.findViewById(R.id.tv_scan_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Without a code the zeroed array gives an all-black picture with nothing in it to decode.
        image.setRGB(0, 0, width, height, code != null ? pixels(code) : new int[width * height], 0, width);
        File file = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        // Answering with RESULT_OK and the file Uri as data runs the screen's result handling as
        // if the user had picked this file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void previewFrameWithQrCodeReturnsItsTextWithABeep() throws Exception {
        shadowOf(camera).invokePreviewCallback(frame(code("order:20240518-7731", BarcodeFormat.QR_CODE, 200, 200)));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("order:20240518-7731", shadowOf(activity).getResultIntent().getStringExtra("qrcode"));
        // The beep plays.
        MediaPlayer player = ReflectionHelpers.getStaticField(BeepUtil.class, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void previewFrameWithoutCodeKeepsScanning() {
        shadowOf(camera).invokePreviewCallback(frame(null));

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        // With nothing decoded, the camera keeps previewing for the next frame.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void galleryPictureWithEan13ReturnsItsText() throws Exception {
        pickFromGallery(code("6901234567892", BarcodeFormat.EAN_13, 800, 200), 800, 200);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("6901234567892", shadowOf(activity).getResultIntent().getStringExtra("qrcode"));
    }

    @Test
    public void galleryPictureWithoutCodeSaysSoAndKeepsScanning() throws Exception {
        pickFromGallery(null, 300, 300);

        assertEquals(activity.getString(R.string.scan_code_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void backCancels() {
        activity.findViewById(R.id.tv_scan_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void decoderReadsTheListedFormatsOnlyAndRecyclesThePicture() throws Exception {
        // The bitmap is the same size as the matrix, so the pixel array fills it exactly.
        Bitmap qr = Bitmap.createBitmap(pixels(code("any text 42", BarcodeFormat.QR_CODE, 300, 300)), 300, 300, Bitmap.Config.ARGB_8888);
        Result result = BarcodeDecoder.decodeBitmap(qr);
        assertEquals("any text 42", result.getText());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        // A successful decode recycles the bitmap it was given, so callers can't draw or decode it
        // again.
        assertTrue(qr.isRecycled());

        // PDF417 is a format ZXing reads, but not one the decoder lists.
        BitMatrix pdf = code("6901234567892", BarcodeFormat.PDF_417, 600, 200);
        Bitmap pdfBitmap = Bitmap.createBitmap(pixels(pdf), pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888);
        assertNull(BarcodeDecoder.decodeBitmap(pdfBitmap));
        // A null bitmap gives null instead of throwing.
        assertNull(BarcodeDecoder.decodeBitmap(null));
    }
}
