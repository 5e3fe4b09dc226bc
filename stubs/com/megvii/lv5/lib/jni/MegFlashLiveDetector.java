package com.megvii.lv5.lib.jni;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the liveness SDK's native flash-liveness engine (libmegface /
 * libfaceidlivenessv5). It steps from the frames it is given, measured by FaceFrame: step 0
 * (mirror) as in MegActionLiveDetector, then 1 while the screen flashes, its progress the share
 * of flashFrames seen, then 6 (end) once the caller says the flashing is finished. With the flash
 * on, a live face lights up with the screen: it passes when its mean luminance under the light
 * colours (colorValue 0.5 or more) is at least 6 above that under the dark ones, and fails with
 * 3 (no reflection) otherwise. No face in 5 frames in a row fails with 2 (face lost). No licence
 * is checked here.
 */
public class MegFlashLiveDetector {
    private static final MegFlashLiveDetector INSTANCE = new MegFlashLiveDetector();

    private final Map<Long, Session> sessions = new HashMap<>();
    private long nextHandle = 1;

    private static final class Session {
        int flashFrames, step, frames, failedType;
        boolean model;
        FaceFrame.Mirror mirror = new FaceFrame.Mirror();
        /** Sums and counts of the face's luminance under light [1] and dark [0] colours. */
        float[] sum = new float[2];
        int[] count = new int[2];
    }

    public static MegFlashLiveDetector getInstance() {
        return INSTANCE;
    }

    public synchronized long nativeCreateFlashHandle(int flashFrames, String licenseString) {
        Session session = new Session();
        session.flashFrames = Math.max(1, flashFrames);
        sessions.put(nextHandle, session);
        return nextHandle++;
    }

    /** Takes a model that is there and not empty. */
    public synchronized boolean nativeLoadFlashModel(long handle, byte[] model) {
        Session session = sessions.get(handle);
        if (session == null) return false;
        session.model = model != null && model.length > 0;
        return session.model;
    }

    public synchronized void nativeFlashRelease(long handle) {
        sessions.remove(handle);
    }

    /** One frame; nothing happens without a model or after the end. */
    public synchronized void nativeFlashLiveDetect(long handle, byte[] imageData, int imageWidth,
            int imageHeight, int imageOrientation, boolean upright, float colorValue,
            boolean flashOn, boolean finished) {
        Session s = sessions.get(handle);
        if (s == null || !s.model || s.step == 6) return;
        FaceFrame face = FaceFrame.measure(imageData, imageWidth, imageHeight, imageOrientation);
        if (s.step == 0) {
            if (s.mirror.passes(face, imageData, imageWidth, imageHeight, upright)) s.step = 1;
            return;
        }
        if (s.mirror.lost(face)) {
            s.step = 6;
            s.failedType = 2;
            return;
        }
        if (face.found) {
            int light = colorValue >= 0.5f ? 1 : 0;
            s.sum[light] += face.brightness;
            s.count[light]++;
            s.frames++;
        }
        if (finished) {
            s.step = 6;
            s.failedType = !flashOn || reflects(s) ? 0 : 3;
        }
    }

    private static boolean reflects(Session s) {
        return s.count[0] > 0 && s.count[1] > 0
                && s.sum[1] / s.count[1] - s.sum[0] / s.count[0] >= 6;
    }

    public synchronized int getFlashCurrentStep(long handle) {
        Session s = sessions.get(handle);
        return s == null ? -1 : s.step;
    }

    public synchronized int getFlashQualityErrorType(long handle) {
        Session s = sessions.get(handle);
        return s == null ? 0 : s.mirror.qualityError;
    }

    public synchronized float getProgress(long handle) {
        Session s = sessions.get(handle);
        return s == null ? 0 : Math.min(1f, s.frames / (float) s.flashFrames);
    }

    public synchronized int getFlashDetectFailedType(long handle) {
        Session s = sessions.get(handle);
        return s == null ? 0 : s.failedType;
    }

    /** The last frame that passed the mirror step, as a JPEG; null before one did. */
    public synchronized byte[] nativeFlashGetImageBest(long handle) {
        Session s = sessions.get(handle);
        return s == null ? null : s.mirror.bestJpeg();
    }
}
