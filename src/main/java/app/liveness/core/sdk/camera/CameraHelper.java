/*
 * Static helpers that CameraController calls while opening, plus the listener types it reports
 * through.
 */
package app.liveness.core.sdk.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Finding the front camera and its preview size, and the listeners of CameraController.
 */
public class CameraHelper {

    /**
     * Hears how the camera fares, and gets its preview frames.
     */
    public interface CameraListener extends Camera.PreviewCallback {
        /** The preview runs. */
        void onCameraOpened();

        void onCameraError();

        /** The preview sizes the camera offers, before one is chosen. */
        void onPreviewSizes(ArrayList<Camera.Size> lists);
    }

    public interface PictureListener {
        void onPictureTaken(byte[] data);
    }

    /**
     * The first front camera, else the first camera; -1 when there is none.
     */
    public static int findFrontCamera() {
        // Falls back to camera 0 when none faces front, so a device with only a back camera gets
        // 0; a device with no camera gets -1, and open() then fails.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    /**
     * The size closest in area to 640 x 480.
     */
    public static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Picks the smallest difference in pixel area from 307200: between 720 x 480 (38400 off)
        // and 352 x 288 (205824 off) it takes 720 x 480. On a tie the earlier size stays, and an
        // empty list gives null.
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width * size.height - 640 * 480)
                    < Math.abs(best.width * best.height - 640 * 480)) {
                best = size;
            }
        }
        return best;
    }
}
