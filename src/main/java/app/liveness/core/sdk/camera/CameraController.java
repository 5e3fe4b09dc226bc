/*
 * Drives the android.hardware.Camera of one screen. open() must come first: it picks the camera,
 * sets a preview size near 640 x 480 and turns the display. The preview starts only when three
 * things are there together: an open camera, a surface from setDisplay and a startPreview request.
 * Whichever of them comes last starts it, and previewListener then hears onCameraOpened or
 * onCameraError. close() stops and releases the camera; setDisplay(null) only stops the preview.
 */
package app.liveness.core.sdk.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * The front camera of a portrait detection screen. open() opens it and picks the preview size;
 * the preview runs once it is asked for (startPreview) and a display surface is there
 * (setDisplay), and its frames go to previewListener.
 */
public class CameraController {
    /** Frames of the white-balance step after which the camera's white balance is locked. */
    private static final int WHITE_BALANCE_LOCK_FRAMES = 10;

    /**
     * Null before open(), after a failed open() and after close().
     */
    public Camera camera;
    public CameraHelper.CameraListener previewListener;
    public int previewWidth;
    public int previewHeight;
    /** How far the frames are turned: turned clockwise by (360 - rotation) they stand upright. */
    public int rotation;

    private SurfaceHolder display;
    /**
     * Stays true after close() and after the surface goes, so a new surface alone restarts the
     * preview.
     */
    private boolean previewWanted;
    private boolean previewing;

    public boolean open() {
        int id = CameraHelper.findFrontCamera();
        if (id < 0) return false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            if (previewListener != null) {
                // The listener gets its own copy of the whole list before one is chosen, so
                // changes it makes to that copy don't touch the choice.
                previewListener.onPreviewSizes(new ArrayList<>(parameters.getSupportedPreviewSizes()));
            }
            Camera.Size size = CameraHelper.choosePreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            previewWidth = size.width;
            previewHeight = size.height;
        } catch (RuntimeException e) {
            e.printStackTrace();
            close();
            return false;
        }
        // A sensor orientation of 270 gives rotation 90; the % 360 makes an orientation of 0 give
        // 0, not 360.
        rotation = (360 - info.orientation) % 360;
        // A front camera's preview is mirrored, so it turns the other way.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        return true;
    }

    public void startPreview() {
        previewWanted = true;
        startIfReady();
    }

    /** The surface the preview shows on; null when it is gone. */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (holder != null) {
            startIfReady();
        } else if (previewing && camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    private void startIfReady() {
        // Returns quietly until all three are there, and while it is already previewing, so
        // repeated calls don't restart the preview; previewListener must be set by now.
        if (camera == null || display == null || !previewWanted || previewing) return;
        try {
            camera.setPreviewDisplay(display);
            // The callback is set before startPreview so the first frames already reach the
            // listener.
            camera.setPreviewCallback(previewListener);
            camera.startPreview();
            previewing = true;
            previewListener.onCameraOpened();
        } catch (Exception e) {
            e.printStackTrace();
            previewListener.onCameraError();
        }
    }

    public void takePicture(final CameraHelper.PictureListener listener) {
        // Only the JPEG callback is given, so the listener gets JPEG bytes; the camera must be
        // open.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                listener.onPictureTaken(data);
            }
        });
    }

    /**
     * Frames the white-balance step has run so far; from WHITE_BALANCE_LOCK_FRAMES on the
     * camera's white balance stays where it is.
     */
    public void setFrameCount(int count) {
        // Only the call whose count equals WHITE_BALANCE_LOCK_FRAMES acts, so the lock is set
        // once; a camera without lock support keeps auto white balance.
        if (count != WHITE_BALANCE_LOCK_FRAMES || camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isAutoWhiteBalanceLockSupported()) {
            parameters.setAutoWhiteBalanceLock(true);
            camera.setParameters(parameters);
        }
    }

    /**
     * Moves the exposure one step up (1) or down (-1); false when it is already at that end.
     */
    public boolean adjustExposure(int step) {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        // With compensation 2 in a range of -4 to 4, a step of 1 sets 3 and returns true; at 4, a
        // step of 1 gives 5, which is out of range, so nothing changes.
        int value = parameters.getExposureCompensation() + step;
        if (value < parameters.getMinExposureCompensation()
                || value > parameters.getMaxExposureCompensation()) {
            return false;
        }
        parameters.setExposureCompensation(value);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Clears the frame callback before stopping, so no frame arrives after release; after a new
     * open() the preview starts again once setDisplay or startPreview is called.
     */
    public void close() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
    }
}
