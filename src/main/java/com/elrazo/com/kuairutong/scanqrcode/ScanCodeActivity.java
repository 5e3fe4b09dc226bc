/*
 * Scans a QR code or barcode from the live camera or from a picture picked in the gallery, and
 * returns the first text found. The camera follows the preview surface: surfaceCreated opens and
 * starts it, surfaceDestroyed releases it, and every preview frame goes to one shared ZXing
 * reader. A gallery pick is decoded through BarcodeDecoder instead. Both paths end in onCodeFound,
 * which clears scanPending, beeps and finishes with the text.
 */
package com.elrazo.com.kuairutong.scanqrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrazo.com.kuairutong.R;
import com.elrazo.com.kuairutong.util.BarcodeDecoder;
import com.elrazo.com.kuairutong.util.BeepUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.List;

/**
 * 扫一扫：相机预览逐帧用 ZXing 识别二维码/条码，也可从相册选图识别。
 * 识别成功时响铃并返回 RESULT_OK，extra "qrcode" 为识别出的文本。
 */
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Marks the gallery pick so onActivityResult can tell its answer apart.
     */
    private static final int REQUEST_ALBUM = 1002;

    private Camera camera;
    /**
     * One reader serves all frames; it is reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    // Only the first recognised code gives a result, even if more frames arrive before finish.
    private boolean scanPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed to match the 90-degree preview rotation set in surfaceCreated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen lit while waiting for a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_code);

        SurfaceView surfaceView = findViewById(R.id.surface_scan_code);
        // The camera's life follows this surface through the callbacks below.
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.tv_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves with no result set, so the caller gets RESULT_CANCELED.
                onBackPressed();
            }
        });
        findViewById(R.id.tv_scan_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_ALBUM);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera; with none it returns null, and the
            // NullPointerException that follows is caught below.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is used only where the camera lists it; otherwise the
            // default mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // Turns the landscape sensor image upright for the portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // The callback goes in before the preview starts so no frame is missed.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure releases whatever was opened and tells the user; the screen stays open
            // with no preview.
            releaseCamera();
            Toast.makeText(this, R.string.scan_code_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is freed whenever the surface goes, which covers leaving the screen.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives while the camera shuts down;
            // nulling makes a second release do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive after a code was found are ignored.
        if (!scanPending) {
            return;
        }
        // The preview size sets how much of data is read: for 1280 x 720, the first 921600 bytes,
        // as the whole unmirrored frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21: the first width*height bytes are the luminance plane that ZXing reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // With no hints set, MultiFormatReader tries all its default formats.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            onCodeFound(result.getText());
        } catch (ReaderException e) {
            // 本帧没有码，等下一帧
        } finally {
            // Reset in finally, found or not, so no state from this frame carries into the next.
            reader.reset();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a pick without a URI.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream gives null for data it cannot decode; an exception while opening or
            // reading also leaves bitmap null.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-null result counts as found; otherwise the not-found toast shows and the
        // screen stays.
        Result result = BarcodeDecoder.decodeBitmap(bitmap);
        if (result != null) {
            onCodeFound(result.getText());
        } else {
            Toast.makeText(this, R.string.scan_code_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCodeFound(String text) {
        // Cleared first so frames still arriving before finish do nothing.
        scanPending = false;
        BeepUtil.playBeep(this, true);
        Intent intent = new Intent();
        intent.putExtra("qrcode", text);
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
    }
}
