/*
 * Drives flash liveness on a worker thread. onPreviewFrame queues camera frames, the thread that
 * startDetect begins takes them one at a time, and detectFrame judges each through FlashDetector.
 * The step of each result picks what the screen shows: step 0 shows a face prompt, step 1 advances
 * colour and progress, and step 6 stops the thread and calls finish. finish packs the best image
 * into a file whose path the screen reads back, then reports the result code. release frees the
 * native handle only once.
 */
package com.megvii.lv5.sdk.detect.color;

import app.liveness.core.sdk.camera.CameraHelper;
import app.liveness.core.sdk.server.ServerConfig;
import app.liveness.core.sdk.track.TrackEvent;
import app.liveness.core.sdk.view.PreviewView;
import liveness.core.sdk.impl.network.ResponseCallback;
import liveness.core.sdk.model.result.FlashLivenessResult;
import liveness.core.sdk.model.result.ResultFile;
import sdk.liveness.common.base.support.util.LivenessUtil;
import sdk.liveness.internal.detect.network.NetworkClient;

import android.graphics.Color;
import android.hardware.Camera;

import com.megvii.lv5.lib.jni.MegFlashLiveDetector;
import com.megvii.lv5.sdk.base.DetectPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs FlashDetector on the preview frames of FlashLivenessActivity. After the mirror step the
 * screen flashes light and dark colours in turn, FRAMES_PER_COLOR frames each (type 3; type 1
 * keeps its colour), until the detector's progress is full; then the best image is packed and
 * the screen hears the outcome.
 */
public class FlashLivenessDetector extends DetectPresenter<FlashLivenessActivity, FlashDetector>
        implements CameraHelper.CameraListener, PreviewView.StateListener {
    public static final int[] COLORS = {Color.WHITE, Color.BLACK};
    public static final int FRAMES_PER_COLOR = 3;
    /** Frames the flashing takes: three rounds of the colours. */
    public static final int FLASH_FRAMES = 3 * COLORS.length * FRAMES_PER_COLOR;

    /**
     * Written on the camera callback and read on the detect thread, hence volatile.
     */
    public volatile Camera.Size previewSize;
    public Thread detectThread;
    /**
     * Starts at -1 so the first result always counts as entering its step.
     */
    public int lastStep = -1;
    /**
     * Counts step-1 frames and is never reset here; flashFrame / 3 % 2 picks the colour, so 0 to 2
     * are white, 3 to 5 black and 6 to 8 white again.
     */
    public int flashFrame;
    public String encryptedPath;

    @Override
    public void init() {
        super.init();
        cameraController.previewListener = this;
        getView().bindCamera(cameraController, this);
        // The model file at the configured path is read whole and handed to the native detector
        // along with the flash frame count.
        getDetector().init(FLASH_FRAMES, 0, null, LivenessUtil.readFile(getView().getConfig().getModelPath()),
                null, null, null);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The first frame and the preview size are captured only once; every frame, the first
        // included, is queued.
        if (firstFrame == null) firstFrame = data;
        if (previewSize == null) previewSize = camera.getParameters().getPreviewSize();
        frameQueue.offer(data);
    }

    @Override
    public void startDetect() {
        detectThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        byte[] data = frameQueue.take();
                        // Frames taken before the preview size is known are dropped, because
                        // detectFrame needs its width and height.
                        if (previewSize != null) detectFrame(data);
                    }
                } catch (InterruptedException e) {
                    // stopDetect
                }
            }
        };
        detectThread.start();
    }

    @Override
    public void stopDetect() {
        // The interrupt either wakes take() with InterruptedException or stops the loop at its
        // next check, so the thread exits after at most the frame in hand.
        if (detectThread != null) detectThread.interrupt();
        detectThread = null;
    }

    public void detectFrame(byte[] data) {
        FlashDetector detector = getDetector();
        boolean flashOn = getView().livenessType == 3;
        // The colour the screen showed while this frame was taken.
        int color = COLORS[flashFrame / FRAMES_PER_COLOR % COLORS.length];
        FlashLivenessResult last = detector.flashLivenessResult;
        // finished is true only when the previous result had reached full progress in step 1; it
        // goes to detectFlash with the frame's colour, sent as 1 for white and 0 for black.
        boolean finished = last != null && last.step == 1 && last.progress >= 1f;
        // The detector is told whether the phone is upright; this screen does not check it.
        FlashLivenessResult result = detector.detectFlash(data, previewSize.width,
                previewSize.height, cameraController.rotation, true, color == Color.WHITE ? 1f : 0f, flashOn,
                finished);
        if (result == null) return;
        boolean entered = result.step != lastStep;
        lastStep = result.step;
        // onStepChanged fires once on entering each step, not on every frame.
        if (entered) getView().onStepChanged(result.step);
        if (result.step == 0) {
            getView().showPrompt(2, result.qualityErrorType);
        } else if (result.step == 1) {
            if (flashOn) {
                // The frame that ends the mirror step is not one of the flashing.
                if (!entered) flashFrame++;
                // The colour is picked after the increment, so the screen shows the colour for the
                // next frame: at flashFrame 2 this frame was taken under white, flashFrame becomes
                // 3 and black is shown.
                getView().showFlashColor(COLORS[flashFrame / FRAMES_PER_COLOR % COLORS.length]);
            }
            // Progress reaches the screen as a truncated percent: 0.428 becomes 42.
            getView().updateDetectState(1, (int) (result.progress * 100), -1);
        } else if (result.step == 6) {
            // stopDetect runs here on the detect thread itself, so it only sets that thread's
            // interrupt flag and the loop ends after this frame.
            stopDetect();
            getView().updateDetectState(6, -1, result.detectFailedType);
            finish(result.detectFailedType);
        }
    }

    /** Packs the best image when the files are kept, then hands the outcome on. */
    public void finish(int resultCode) {
        // A file is written only with a non-empty key and a best image from the native handle;
        // otherwise encryptedPath is left as it was.
        String key = getView().getVideoEncryptKey();
        byte[] best = MegFlashLiveDetector.getInstance().nativeFlashGetImageBest(getDetector().handle);
        if (key.length() > 0 && best != null) {
            File dir = new File(getView().getContext().getFilesDir(), "livenessFile");
            dir.mkdirs();
            String path = new File(dir, "imagebest.jpg").getAbsolutePath();
            LivenessUtil.saveBytes(best, path);
            List<ResultFile> files = new ArrayList<>();
            files.add(new ResultFile(path, "image", ""));
            encryptedPath = LivenessUtil.packFiles(TrackEvent.DETECT_TYPES[getView().livenessType], files,
                    dir.getAbsolutePath(), "liveness_file.megvii", key).getAbsolutePath();
            // The plain JPEG is deleted once packed, so only the packed copy of the image stays on
            // disk.
            new File(path).delete();
        }
        getView().onDetectFinish(resultCode);
    }

    /** A pass is told to the screen once uploaded; a failure was reported already. */
    @Override
    public void uploadDelta(String type, int duration, String delta, final int result) {
        // delta is sent as bytes in the default charset with the session's bizToken; result
        // decides whether the answer reaches the screen.
        NetworkClient.getInstance().upload(ServerConfig.Holder.config.uploadUrl, type,
                getView().getDetectParams().bizToken, duration, delta.getBytes(), new ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, byte[] response) {
                        if (result == 0) getView().onDeltaUploaded(false);
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (result == 0) getView().onDeltaUploaded(true);
                    }
                });
    }

    @Override
    public void release() {
        FlashDetector detector = getDetector();
        // Zeroing the handle keeps a second release from freeing it again.
        if (detector.handle != 0) {
            MegFlashLiveDetector.getInstance().nativeFlashRelease(detector.handle);
            detector.handle = 0;
        }
        super.release();
    }

    @Override
    public void onCameraOpened() {
        // A destroyed surface counts as not ready, the same as a camera error.
        getView().setCameraReady(true);
    }

    @Override
    public void onCameraError() {
        getView().setCameraReady(false);
    }

    @Override
    public void onPreviewSizes(ArrayList<Camera.Size> lists) {
    }

    @Override
    public void onSurfaceDestroyed() {
        getView().setCameraReady(false);
    }
}
