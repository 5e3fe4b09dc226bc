/*
 * Keeps one detection's shared state, namely the camera controller, the frame and photo queues,
 * the screen and the detector, and leaves running the detection and uploading to subclasses.
 * prepare stores the screen, creates the camera and queues, and opens the camera. begin, release
 * and the preview sizes all read cameraController, so prepare must run first.
 */
package com.megvii.lv5.sdk.base;

import app.liveness.core.sdk.camera.CameraController;
import app.liveness.core.sdk.detect.DetectView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs one detection for its screen (the view) with one detector. DetectBaseActivity calls
 * prepare, then begin once its views are set up; the screen calls startDetect when the camera
 * shows, stopDetect and release() when it closes.
 */
public abstract class DetectPresenter<V extends DetectView, D extends BaseDetector> {
    /** The front camera. */
    public CameraController cameraController;
    /** Preview frames waiting for the detector. */
    public BlockingQueue<byte[]> frameQueue;
    /** Photos taken at the end. */
    public BlockingQueue<byte[]> photoQueue;
    /** The first preview frame. */
    public byte[] firstFrame;

    private V view;
    /**
     * Set from outside through setDetector; prepare does not set it.
     */
    private D detector;

    public void setDetector(D detector) {
        this.detector = detector;
    }

    /**
     * Sets the detection up for the screen and opens the camera; false when it cannot run.
     */
    @SuppressWarnings("unchecked")
    public boolean prepare(DetectHost host) {
        // The cast is unchecked under erasure, so a host that is not a V fails only later, where
        // getView's result is used as one.
        view = (V) host;
        // init comes first because openCamera uses the controller it creates.
        init();
        return openCamera();
    }

    /** Asks for the camera preview; it starts once the preview surface is there. */
    public void begin() {
        // Needs prepare to have created the controller.
        cameraController.startPreview();
    }

    public D getDetector() {
        return detector;
    }

    public V getView() {
        return view;
    }

    /** Sets up the camera and the queues; a detector sets itself up after this. */
    public void init() {
        cameraController = new CameraController();
        // Unbounded queues, replaced on every init, so frames from an earlier run never carry
        // over.
        frameQueue = new LinkedBlockingQueue<byte[]>();
        photoQueue = new LinkedBlockingQueue<byte[]>();
    }

    /** Opens the camera; false when there is none or it cannot be opened. */
    public boolean openCamera() {
        return cameraController.open();
    }

    /** Releases the camera and drops the frames left. */
    public void release() {
        // Camera first, then the queues; before prepare the controller is null and this throws.
        cameraController.close();
        frameQueue.clear();
        photoQueue.clear();
    }

    public int getPreviewHeight() {
        return cameraController.previewHeight;
    }

    public int getPreviewWidth() {
        return cameraController.previewWidth;
    }

    /**
     * A face too dark (6) or too bright (7): with adjust, moves the camera's exposure one step
     * the other way first. True when it did, so the prompt can wait.
     */
    public boolean adjustExposure(int code, boolean adjust) {
        // With adjust false nothing is touched and false returns; code 6 asks for +1, and any
        // other code for -1.
        return adjust && cameraController.adjustExposure(code == 6 ? 1 : -1);
    }

    public abstract void startDetect();

    public abstract void stopDetect();

    /**
     * Sends the delta of a detection that ended with result (0 passed) to the config's host;
     * for a pass, getView().onDeltaUploaded tells how the upload went.
     */
    public abstract void uploadDelta(String type, int duration, String delta, int result);
}
