package com.megvii.lv5.lib.jni;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the face analysis inside the liveness engines (libmegface), shared by the
 * MegActionLiveDetector and MegFlashLiveDetector stand-ins. It measures a face in the luminance
 * plane of an NV21 frame turned upright: the face is the pixels of luminance 100 or more (a lit
 * face before a darker background), its eyes and mouth the darker pixels in two bands of the
 * face's box (eyes at 25-45 % of its height, mouth at 65-85 %).
 */
final class FaceFrame {
    static final int LIGHT = 100;

    boolean found;
    /** Centre of the face and its width, as fractions of the upright frame. */
    float centerX, centerY, width;
    /** Mean luminance of the face. */
    float brightness;
    boolean eyesOpen, mouthOpen;

    /** Quality thresholds; nativeSetLiveConfig replaces them. */
    static final class Limits {
        float minBrightness = 70, maxBrightness = 235, minFaceRatio = 0.25f, maxFaceRatio = 0.9f;
        float centerOffsetX = 0.2f, centerOffsetY = 0.2f, stability = 0.05f;
        int stableFrames = 3;
    }

    /**
     * The mirror step: passes once the face shows no fault in stableFrames frames in a row
     * without moving. Keeps the last faultless frame as the best one. After it, tells when the
     * face is lost.
     */
    static final class Mirror {
        Limits limits = new Limits();
        /** The prompt code of the last frame; 14 (hold still) when it had no fault. */
        int qualityError;
        private int stable, lostFrames;
        private FaceFrame last;
        byte[] best;
        int bestWidth, bestHeight;

        boolean passes(FaceFrame face, byte[] nv21, int width, int height, boolean upright) {
            int error = face.qualityError(limits, upright);
            stable = error != 0 || face.movedFrom(last, limits.stability) ? 0 : stable + 1;
            last = face;
            qualityError = error != 0 ? error : 14;
            if (error == 0) {
                best = nv21.clone();
                bestWidth = width;
                bestHeight = height;
            }
            return stable >= limits.stableFrames;
        }

        /** A frame after the mirror step: true once no face was seen in 5 frames in a row. */
        boolean lost(FaceFrame face) {
            lostFrames = face.found ? 0 : lostFrames + 1;
            return lostFrames >= 5;
        }

        void reset() {
            stable = 0;
            lostFrames = 0;
            last = null;
            best = null;
        }

        /** The best frame as a JPEG, null before there was one. */
        byte[] bestJpeg() {
            return best == null ? null : jpeg(best, bestWidth, bestHeight);
        }
    }

    /** The frame is turned clockwise by (360 - orientation) degrees to stand upright. */
    static FaceFrame measure(byte[] nv21, int width, int height, int orientation) {
        int turn = (360 - orientation) % 360;
        boolean swap = turn == 90 || turn == 270;
        int w = swap ? height : width, h = swap ? width : height;
        FaceFrame face = new FaceFrame();
        long count = 0, sumX = 0, sumY = 0, sumLum = 0;
        int minX = w, maxX = -1, minY = h, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = luminance(nv21, width, height, turn, x, y);
                if (lum < LIGHT) continue;
                count++;
                sumX += x;
                sumY += y;
                sumLum += lum;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        face.found = count >= (long) w * h / 50;
        if (!face.found) return face;
        face.centerX = sumX / (float) count / w;
        face.centerY = sumY / (float) count / h;
        face.width = (maxX - minX + 1) / (float) w;
        face.brightness = sumLum / (float) count;
        int boxHeight = maxY - minY + 1;
        face.eyesOpen = darkShare(nv21, width, height, turn, minX, maxX,
                minY + boxHeight * 25 / 100, minY + boxHeight * 45 / 100) > 0.05f;
        face.mouthOpen = darkShare(nv21, width, height, turn, minX, maxX,
                minY + boxHeight * 65 / 100, minY + boxHeight * 85 / 100) > 0.08f;
        return face;
    }

    /**
     * The prompt code of the face's first fault (1 no face, 8 closer, 9 further, 11 into the
     * box, 6 brighter, 7 darker, 15 the phone not upright), 0 for none.
     */
    int qualityError(Limits limits, boolean upright) {
        if (!upright) return 15;
        if (!found) return 1;
        if (width < limits.minFaceRatio) return 8;
        if (width > limits.maxFaceRatio) return 9;
        if (Math.abs(centerX - 0.5f) > limits.centerOffsetX
                || Math.abs(centerY - 0.5f) > limits.centerOffsetY) return 11;
        if (brightness < limits.minBrightness) return 6;
        if (brightness > limits.maxBrightness) return 7;
        return 0;
    }

    boolean movedFrom(FaceFrame other, float stability) {
        return other == null || !other.found || Math.abs(centerX - other.centerX) > stability
                || Math.abs(centerY - other.centerY) > stability;
    }

    /** The frame as a JPEG, empty where it cannot be compressed. */
    static byte[] jpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 90, out);
        return out.toByteArray();
    }

    private static float darkShare(byte[] nv21, int width, int height, int turn, int x0, int x1,
            int y0, int y1) {
        int dark = 0, all = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x <= x1; x++) {
                all++;
                if (luminance(nv21, width, height, turn, x, y) < LIGHT) dark++;
            }
        }
        return all == 0 ? 0 : dark / (float) all;
    }

    /** Luminance at (x, y) of the frame turned clockwise by turn degrees. */
    private static int luminance(byte[] nv21, int width, int height, int turn, int x, int y) {
        int sx, sy;
        switch (turn) {
            case 90: sx = y; sy = height - 1 - x; break;
            case 180: sx = width - 1 - x; sy = height - 1 - y; break;
            case 270: sx = width - 1 - y; sy = x; break;
            default: sx = x; sy = y;
        }
        return nv21[sy * width + sx] & 0xff;
    }
}
