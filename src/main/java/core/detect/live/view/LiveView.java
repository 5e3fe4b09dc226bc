/*
 * Fragment that shows the front-camera preview on a SurfaceView and forwards each NV21 preview
 * frame, with the size read when the camera opened, to LivePresenter. The camera opens in onResume
 * and is released in onPause, while the surface comes and goes through its own callbacks.
 * Whichever of openCamera and surfaceCreated finds the other already in place starts the preview.
 */
package core.detect.live.view;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import core.detect.live.FontType;
import core.detect.live.control.presenter.LivePresenter;

/**
 * Front-camera preview. The camera is open while the fragment is resumed, its preview shows once
 * the surface exists, and every preview frame (NV21) goes to the presenter.
 */
@SuppressLint("ValidFragment")
public class LiveView extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final LivePresenter presenter;
    private FontType fontType = FontType.FONT;
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Read once when the camera opens and sent with every frame, because the presenter needs the
     * frame size.
     */
    private int previewWidth;
    private int previewHeight;

    protected LiveView(LivePresenter presenter) {
        this.presenter = presenter;
    }

    public static LiveView newInstance(LivePresenter presenter) {
        return new LiveView(presenter);
    }

    public void setFontType(FontType fontType) {
        this.fontType = fontType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front camera found is opened; with no front camera nothing opens and no
        // frames arrive.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                openCamera(id, info);
                return;
            }
        }
    }

    private void openCamera(int id, Camera.CameraInfo info) {
        camera = Camera.open(id);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // getRotation gives 0 to 3 quarter turns, turned here into degrees: a sensor orientation
        // of 270 with the display at 90° gives (360 − 0) % 360 = 0, and at 0° it gives 90.
        int degrees = new int[]{0, 90, 180, 270}[rotation];
        // The front camera's preview is mirrored, so it turns the other way.
        camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        camera.setPreviewCallback(this);
        // If the surface already exists the preview starts now; otherwise surfaceCreated starts
        // it.
        if (holder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frame reaches the presenter from a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        // The camera stays open without a surface, and the next surfaceCreated restarts the
        // preview on it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        presenter.onPreviewFrame(data, previewWidth, previewHeight);
    }
}
