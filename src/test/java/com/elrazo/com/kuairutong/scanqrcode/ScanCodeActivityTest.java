package com.elrazo.com.kuairutong.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import com.elrazo.com.kuairutong.R;
import com.elrazo.com.kuairutong.util.BeepUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {
    private ScanCodeActivity activity;
    private Camera camera;

    @Before
    public void openScanner() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(ScanCodeActivity.class, new Intent(app, ScanCodeActivity.class)).setup().get();
        SurfaceView view = activity.findViewById(R.id.surface_scan_code);
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
        }
        camera = ReflectionHelpers.getField(activity, "camera");
    }

    private byte[] frame(BitMatrix code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 200);
        if (code != null) {
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y)) nv21[(y + 20) * size.width + x + 20] = 10;
        }
        return nv21;
    }

    @Test
    public void previewFrameWithQrCodeReturnsItsText() throws Exception {
        shadowOf(camera).invokePreviewCallback(frame(new MultiFormatWriter().encode("order:20240518-7731", BarcodeFormat.QR_CODE, 200, 200)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("order:20240518-7731", shadowOf(activity).getResultIntent().getStringExtra("qrcode"));
        assertTrue(activity.isFinishing());
        MediaPlayer player = ReflectionHelpers.getStaticField(BeepUtil.class, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void galleryPictureWithEan13ReturnsItsText() throws Exception {
        activity.findViewById(R.id.tv_scan_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        BitMatrix m = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, 800, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = new File(activity.getCacheDir(), "ean.png");
        ImageIO.write(img, "png", f);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("6901234567892", shadowOf(activity).getResultIntent().getStringExtra("qrcode"));
    }
}
