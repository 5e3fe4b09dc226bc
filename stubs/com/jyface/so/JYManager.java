package com.jyface.so;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the JY face and action engine (a native library in the real SDK). It reads the
 * luminance plane of NV21 camera frames: bright pixels (luma >= 128) are the face, dark pixels
 * between the face's bright pixels on their row are its features, eyes above the face's middle
 * and mouth below it. detect() judges the face and tracks, since reset(), the head's turn (the
 * features' horizontal offset), its tilt (the eyes' vertical offset) and how much of the face
 * the eyes and the mouth cover; getScore() tells how far each action has gone. takePhoto()
 * keeps a frame as a grayscale PNG in getPhotos().
 */
public class JYManager {
    public static final int FACE_OK = 0;
    public static final int FACE_NONE = 1;
    public static final int FACE_TOO_FAR = 2;
    public static final int FACE_TOO_CLOSE = 3;
    public static final int FACE_OFF_CENTER = 4;

    /** Action codes, also the indexes of the tracked measures. */
    public static final int ACTION_NOD = 0;
    public static final int ACTION_SHAKE = 1;
    public static final int ACTION_MOUTH = 2;
    public static final int ACTION_EYE = 3;

    private static final int BRIGHT = 128;
    /** Movement (percent of the face) that makes a full score, per action code. */
    private static final float[] FULL = {10f, 20f, 2f, 0f};
    private static final JYManager INSTANCE = new JYManager();

    private final ArrayList<byte[]> photos = new ArrayList<>();
    private final float[] current = new float[4];
    private final float[] min = new float[4];
    private final float[] max = new float[4];
    private final boolean[] seen = new boolean[4];

    public static JYManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<byte[]> getPhotos() {
        return photos;
    }

    /** Forgets the movements seen so far. */
    public void reset() {
        Arrays.fill(seen, false);
    }

    /** Judges the face in an NV21 frame and, when it is usable, tracks its measures. */
    public int detect(byte[] nv21, int width, int height) {
        int[] rowMin = new int[height];
        int[] rowMax = new int[height];
        int count = 0, left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++) {
            rowMin[y] = width;
            rowMax[y] = -1;
            for (int x = 0; x < width; x++) {
                if ((nv21[y * width + x] & 0xff) >= BRIGHT) {
                    rowMin[y] = Math.min(rowMin[y], x);
                    rowMax[y] = x;
                    count++;
                }
            }
            if (rowMax[y] >= 0) {
                left = Math.min(left, rowMin[y]);
                right = Math.max(right, rowMax[y]);
                top = Math.min(top, y);
                bottom = y;
            }
        }
        if (count < width * height / 100) {
            return FACE_NONE;
        }
        int faceWidth = right - left + 1;
        int faceHeight = bottom - top + 1;
        if (faceWidth < width / 5) {
            return FACE_TOO_FAR;
        }
        if (faceWidth > width * 9 / 10) {
            return FACE_TOO_CLOSE;
        }
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        if (Math.abs(centerX - width / 2f) > width / 5f || Math.abs(centerY - height / 2f) > height / 5f) {
            return FACE_OFF_CENTER;
        }
        long sumX = 0, eyeY = 0;
        int features = 0, eyes = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = rowMin[y] + 1; x < rowMax[y]; x++) {
                if ((nv21[y * width + x] & 0xff) < BRIGHT) {
                    sumX += x;
                    features++;
                    if (y < centerY) {
                        eyeY += y;
                        eyes++;
                    }
                }
            }
        }
        if (eyes > 0) {
            track(ACTION_NOD, (eyeY / (float) eyes - centerY) * 100 / faceHeight);
        }
        if (features > 0) {
            track(ACTION_SHAKE, (sumX / (float) features - centerX) * 100 / faceWidth);
        }
        track(ACTION_MOUTH, (features - eyes) * 100f / count);
        track(ACTION_EYE, eyes * 100f / count);
        return FACE_OK;
    }

    private void track(int measure, float value) {
        current[measure] = value;
        min[measure] = seen[measure] ? Math.min(min[measure], value) : value;
        max[measure] = seen[measure] ? Math.max(max[measure], value) : value;
        seen[measure] = true;
    }

    /**
     * 0-100: a nod or shake by the range the head moved through, a mouth by how far it opened
     * beyond its smallest, a blink by how far the eyes closed from their widest.
     */
    public int getScore(int action) {
        if (!seen[action]) {
            return 0;
        }
        float score;
        switch (action) {
            case ACTION_EYE:
                score = max[action] > 0 ? (max[action] - current[action]) * 100 / max[action] : 0;
                break;
            case ACTION_MOUTH:
                score = (current[action] - min[action]) * 100 / FULL[action];
                break;
            default:
                score = (max[action] - min[action]) * 100 / FULL[action];
        }
        return Math.round(Math.min(100, score));
    }

    /** Keeps the frame's luminance as a grayscale PNG in getPhotos() and returns it. */
    public byte[] takePhoto(byte[] nv21, int width, int height) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflater.write(0);
                    deflater.write(nv21, y * width, width);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(width);
            ihdr.writeInt(height);
            ihdr.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            byte[] photo = png.toByteArray();
            photos.add(photo);
            return photo;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
