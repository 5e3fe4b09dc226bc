package com.megvii.lv5.lib.jni;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the liveness SDK's native action-liveness engine (libmegface /
 * libfaceidlivenessv5). It steps from the frames it is given, measured by FaceFrame:
 * step 0 (mirror) until the face passes the quality limits in stableFrames frames in a row
 * without moving, then 7 (white balance) while that is enabled, then 3 (actions) and 6 (end).
 * Action types: 1 blink (eyes shut, then open), 2 open mouth (shut, then open), 3 shake (the face
 * moves sideways by 12 % of the frame), 4 nod (moves up or down by 8 %). An action fails with
 * 1 (timeout) when not done within the timeout, in seconds of SystemClock.elapsedRealtime, and
 * with 2 (face lost) when no face is seen in 5 frames in a row. No licence is checked here.
 */
public class MegActionLiveDetector {
    private static final MegActionLiveDetector INSTANCE = new MegActionLiveDetector();

    private final Map<Long, Session> sessions = new HashMap<>();
    private long nextHandle = 1;

    private static final class Session {
        boolean randomOrder;
        int timeoutSeconds, actionCount;
        int[] actions;
        boolean model, started, whiteBalance;
        boolean[] enabled = {true, true, true, true};
        FaceFrame.Mirror mirror = new FaceFrame.Mirror();
        int step, index, failedType;
        List<Integer> order;
        FaceFrame actionStart;
        boolean seenShut;
        long actionStartTime;
    }

    public static MegActionLiveDetector getInstance() {
        return INSTANCE;
    }

    public synchronized long nativeCreateActionHandle(boolean randomOrder, int timeoutSeconds,
            int actionCount, int[] actions, String licenseString) {
        Session session = new Session();
        session.randomOrder = randomOrder;
        session.timeoutSeconds = timeoutSeconds;
        session.actionCount = actionCount;
        session.actions = actions;
        sessions.put(nextHandle, session);
        return nextHandle++;
    }

    /** Takes a model that is there and not empty. */
    public synchronized boolean nativeLoadActionModel(long handle, byte[] primaryModel,
            byte[] modelBuffer, byte[] auxiliaryModel) {
        Session session = sessions.get(handle);
        if (session == null) return false;
        session.model = primaryModel != null && primaryModel.length > 0;
        return session.model;
    }

    /** The fractions and limits of FaceFrame.Limits; the other scores are not modelled here. */
    public synchronized void nativeSetLiveConfig(long handle, float a, float faceQuality,
            float blur, float pitch, float b, float yaw, float eyeOcclusion, float mouthOcclusion,
            float minBrightness, float maxBrightness, float minFaceRatio, float maxFaceRatio,
            float centerOffsetX, float centerOffsetY, float c, float integrity, float stability,
            int stableFrames, int detectMode, boolean antiSpoof, float antiSpoofThreshold) {
        Session session = sessions.get(handle);
        if (session == null) return;
        FaceFrame.Limits limits = session.mirror.limits;
        limits.minBrightness = minBrightness;
        limits.maxBrightness = maxBrightness;
        limits.minFaceRatio = minFaceRatio;
        limits.maxFaceRatio = maxFaceRatio;
        limits.centerOffsetX = centerOffsetX;
        limits.centerOffsetY = centerOffsetY;
        limits.stability = stability;
        limits.stableFrames = stableFrames;
    }

    /** Which action types may be asked for; the checks are not modelled here. */
    public synchronized void nativeSetActionConfig(long handle, boolean blink, boolean mouth,
            boolean shake, boolean nod, boolean faceCheck, boolean occlusionCheck,
            boolean brightnessCheck, boolean blurCheck) {
        Session session = sessions.get(handle);
        if (session != null) session.enabled = new boolean[]{blink, mouth, shake, nod};
    }

    public synchronized void nativeEnableWhiteBalance(long handle, boolean enable) {
        Session session = sessions.get(handle);
        if (session == null) return;
        session.whiteBalance = enable;
        if (!enable && session.step == 7) startActions(session);
    }

    public synchronized void nativeResetActionLiveDetect(long handle) {
        Session session = sessions.get(handle);
        if (session == null) return;
        session.step = 0;
        session.mirror.reset();
    }

    public synchronized void nativeStartActionLiveDetect(long handle) {
        Session session = sessions.get(handle);
        if (session != null) session.started = true;
    }

    public synchronized void nativeStopActionLiveDetect(long handle) {
        Session session = sessions.get(handle);
        if (session != null) session.started = false;
    }

    public synchronized void nativeActionRelease(long handle) {
        sessions.remove(handle);
    }

    /**
     * One frame. upright tells whether the phone is held upright; orientation is how far the
     * frame is turned from upright. Nothing happens before start, without a model or after the
     * end.
     */
    public synchronized void nativeActionLiveDetect(long handle, byte[] imageData, int imageWidth,
            int imageHeight, int imageOrientation, boolean upright) {
        Session s = sessions.get(handle);
        if (s == null || !s.started || !s.model || s.step == 6 || s.step == 7) return;
        FaceFrame face = FaceFrame.measure(imageData, imageWidth, imageHeight, imageOrientation);
        if (s.step == 0) {
            if (s.mirror.passes(face, imageData, imageWidth, imageHeight, upright)) {
                if (s.whiteBalance) s.step = 7;
                else startActions(s);
            }
            return;
        }
        if (s.mirror.lost(face)) {
            end(s, 2);
        } else if (SystemClock.elapsedRealtime() - s.actionStartTime > s.timeoutSeconds * 1000L) {
            end(s, 1);
        } else if (face.found && actionDone(s, face)) {
            s.index++;
            if (s.index >= s.order.size()) end(s, 0);
            else beginAction(s, face);
        }
    }

    private static boolean actionDone(Session s, FaceFrame face) {
        if (s.actionStart == null) s.actionStart = face;
        switch (s.order.get(s.index)) {
            case 1:
                s.seenShut |= !face.eyesOpen;
                return s.seenShut && face.eyesOpen;
            case 2:
                s.seenShut |= !face.mouthOpen;
                return s.seenShut && face.mouthOpen;
            case 3:
                return Math.abs(face.centerX - s.actionStart.centerX) > 0.12f;
            default:
                return Math.abs(face.centerY - s.actionStart.centerY) > 0.08f;
        }
    }

    private static void startActions(Session s) {
        List<Integer> order = new ArrayList<>();
        if (!s.randomOrder) {
            for (int action : s.actions) order.add(action);
        } else {
            List<Integer> types = new ArrayList<>();
            for (int t = 1; t <= 4; t++) if (s.enabled[t - 1]) types.add(t);
            while (order.size() < s.actionCount && !types.isEmpty()) {
                Collections.shuffle(types);
                for (int t : types) if (order.size() < s.actionCount) order.add(t);
            }
        }
        s.order = order;
        s.index = 0;
        s.step = 3;
        beginAction(s, null);
        if (order.isEmpty()) end(s, 0);
    }

    private static void beginAction(Session s, FaceFrame face) {
        s.actionStart = face;
        s.seenShut = false;
        s.actionStartTime = SystemClock.elapsedRealtime();
    }

    private static void end(Session s, int failedType) {
        s.step = 6;
        s.failedType = failedType;
    }

    public synchronized int getActionCurrentStep(long handle) {
        Session s = sessions.get(handle);
        return s == null ? -1 : s.step;
    }

    public synchronized int getActionQualityErrorType(long handle) {
        Session s = sessions.get(handle);
        return s == null ? 0 : s.mirror.qualityError;
    }

    /** Position of the current action, 0 first. */
    public synchronized int getActionCurrentIndex(long handle) {
        Session s = sessions.get(handle);
        return s == null || s.order == null ? 0 : Math.min(s.index, s.order.size() - 1);
    }

    /** Type of the current action, 1 to 4. */
    public synchronized int getActionCurrentType(long handle) {
        Session s = sessions.get(handle);
        return s == null || s.order == null || s.order.isEmpty() ? 0
                : s.order.get(getActionCurrentIndex(handle));
    }

    public synchronized int getActionDetectFailedType(long handle) {
        Session s = sessions.get(handle);
        return s == null ? 0 : s.failedType;
    }

    /** The last frame that passed the mirror step, as a JPEG; null before one did. */
    public synchronized byte[] nativeActionGetImageBest(long handle) {
        Session s = sessions.get(handle);
        return s == null ? null : s.mirror.bestJpeg();
    }
}
