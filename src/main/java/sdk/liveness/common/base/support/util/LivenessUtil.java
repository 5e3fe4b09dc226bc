/*
 * Static helpers shared by the liveness screens and the licence flow. The licence server's config
 * object is flattened into SharedPreferences by saveConfig and read back through getPreference,
 * whose typed wrappers fall back to defaults for keys never saved; getAgreementData and the
 * white-balance getters are built on those. Files go through readFile and saveBytes, which swallow
 * I/O errors, and packFiles combines them into one encrypted zip. rotateYuv reorders NV21 camera
 * frames, with target mapping each sample to its rotated position.
 */
package sdk.liveness.common.base.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.WindowManager;

import com.elrazo.com.kuairutong.util.AesCipher;
import com.megvii.lv5.lib.jni.MegAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import liveness.core.sdk.impl.data.AgreementData;
import liveness.core.sdk.model.result.ResultFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the liveness SDK: the model licence, the settings the licence server sent (kept in
 * the preferences "megvii_liveness", each under "megvii_liveness_" + its name), files, frames and
 * drawables.
 */
public class LivenessUtil {
    /**
     * Every stored key is PREFIX plus the config's own name, so getPreference callers pass the
     * full key while getNumber and getFlag add the prefix themselves.
     */
    private static final String PREFERENCES = "megvii_liveness";
    private static final String PREFIX = "megvii_liveness_";

    /** Colour of a failed progress, set by the detection screens for their views. */
    public static int progressFailureColor;

    /**
     * True only when the model file can be read and its licence admits this app.
     */
    public static boolean verifyLicense(Context context, String modelPath, String license) {
        // An unreadable model file gives null, which short-circuits before the native check, so
        // MegAuth never receives a null model.
        byte[] model = readFile(modelPath);
        return model != null && MegAuth.nativeCheckModelLicence(model, license, context.getPackageName());
    }

    /**
     * Milliseconds left on the licence MegAuth holds; 0 or less means it must be fetched again.
     */
    public static long getLicenseTimeLeft(Context context) {
        return MegAuth.nativeGetLicenceTimeLeft();
    }

    /**
     * NO_WRAP keeps the output on a single line, with no newline inserted every 76 characters.
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * SHA-1 of the package's first signing certificate in lower-case hex, "" when it has none.
     */
    public static String getApkSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            // Only the first certificate is hashed, so with several signers the others never
            // affect the result.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives exactly two characters and a SHA-1
                // digest always gives 40.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Saves every setting of the server's config, each with its JSON type (a fraction as a float).
     */
    public static void saveConfig(Context context, JSONObject config) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Keys are copied as they stand, only prefixed; nothing is removed, so a setting absent
        // from this config keeps whatever was saved before.
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.opt(key);
            // Integer and Long are tested before the general Number case, so only other numbers
            // become floats: 3 is stored as an int, 0.5 as a float, and a nested object, array or
            // JSONObject.NULL falls to the last branch and is saved as its string form.
            if (value instanceof Integer) editor.putInt(PREFIX + key, (Integer) value);
            else if (value instanceof Long) editor.putLong(PREFIX + key, (Long) value);
            else if (value instanceof Number) editor.putFloat(PREFIX + key, ((Number) value).floatValue());
            else if (value instanceof Boolean) editor.putBoolean(PREFIX + key, (Boolean) value);
            else editor.putString(PREFIX + key, String.valueOf(value));
        }
        // apply writes to disk in the background; the new values are visible to readers in this
        // process at once.
        editor.apply();
    }

    /**
     * The saved value under the full key, or defaultValue when none is saved.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        // getAll returns the value with whatever type it was saved under, so this needs no type in
        // advance and the caller does the cast.
        Object value = preferences(context).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The cast needs a numeric stored value; a setting saved as a string or boolean throws
     * ClassCastException. Any Number works, because the caller converts it afterwards.
     */
    private static Number getNumber(Context context, String name, Number defaultValue) {
        return (Number) getPreference(context, PREFIX + name, defaultValue);
    }

    private static boolean getFlag(Context context, String name) {
        // A missing flag unboxes the false default; one saved as a non-Boolean throws
        // ClassCastException.
        return (Boolean) getPreference(context, PREFIX + name, false);
    }

    public static AgreementData getAgreementData(Context context) {
        AgreementData data = new AgreementData();
        data.agreementUrl = (String) getPreference(context, PREFIX + "agreement_url", "");
        // A version the server sent as a whole number is saved as an int but still reads here,
        // e.g. 2 becomes 2.0f through floatValue.
        data.version = getNumber(context, "agreement_version", 0f).floatValue();
        data.uploadRetryCount = getNumber(context, "retry_count", 3).intValue();
        data.detectMode = getNumber(context, "detect_mode", 0).intValue();
        data.antiSpoofEnabled = getFlag(context, "anti_spoof");
        data.antiSpoofThreshold = getNumber(context, "anti_spoof_threshold", 0.5f).floatValue();
        data.capturePhoto = getFlag(context, "capture_photo");
        data.screenBrightnessMode = getNumber(context, "screen_brightness_mode", 0).intValue();
        return data;
    }

    public static boolean isWhiteBalanceEnabled(Context context) {
        return getFlag(context, "white_balance");
    }

    /** How long white balance runs, in milliseconds. */
    public static long getWhiteBalanceDuration(Context context) {
        // A duration saved as a float is truncated by longValue, e.g. 1500.7 becomes 1500.
        return getNumber(context, "white_balance_duration", 2000).longValue();
    }

    /** How long the white-balance step may take before it times out, in milliseconds. */
    public static long getWhiteBalanceTimeout(Context context) {
        return getNumber(context, "white_balance_timeout", 10000).longValue();
    }

    public static void setProgressFailureColor(int color) {
        progressFailureColor = color;
    }

    /** A one-pixel bitmap of the colour, to be stretched as a background. */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Keeps the screen on and the status bar hidden while the screen shows. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The pressed drawable while pressed, the normal one otherwise. */
    public static Drawable createStateDrawable(Context context, int pressedId, int normalId) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added first: a StateListDrawable uses the first state set that
        // matches, and the empty set matches every state, so added first it would hide the pressed
        // image.
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedId));
        drawable.addState(new int[]{}, context.getResources().getDrawable(normalId));
        return drawable;
    }

    /** Deletes a file, or a directory with all it holds. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion; children go first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result of delete is not checked, so a file that cannot be removed stays without any
        // sign.
        file.delete();
    }

    /** A file that exists and is not empty. */
    public static boolean isFileReady(String path) {
        File file = new File(path);
        // isFile is false for directories and missing paths, so both count as not ready.
        return file.isFile() && file.length() > 0;
    }

    /** Writes the bytes to the path; null writes nothing. */
    public static void saveBytes(byte[] data, String path) {
        if (data == null) return;
        // An existing file is overwritten; an I/O failure is only printed, so the caller cannot
        // tell that the write failed.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file's bytes, null when it cannot be read. */
    public static byte[] readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Packs the files that exist into dir/name, encrypted with AesCipher under key: a zip of the
     * files, each under its own name, and of meta.json (the detection type, and the name, kind
     * and type of each file).
     */
    public static File packFiles(String type, List<ResultFile> files, String dir, String name,
            String key) {
        // This File is returned whatever happens below, so after a failure it may not exist or may
        // be left from before.
        File packed = new File(dir, name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip is built wholly in memory so it can be encrypted in one piece before anything
        // reaches disk.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONArray list = new JSONArray();
            Set<String> packedNames = new HashSet<>();
            for (ResultFile file : files) {
                byte[] data = readFile(file.getPath());
                // Entries are named by the last path segment only, so files of the same name in
                // different directories also collide, and the later one is skipped.
                String entry = new File(file.getPath()).getName();
                // A file listed twice (saved again under its name) is packed once.
                if (data == null || !packedNames.add(entry)) continue;
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(data);
                // meta.json lists only files actually packed, in list order, so it matches the
                // zip's entries one for one.
                list.put(new JSONObject().put("name", entry).put("kind", file.kind).put("type", file.type));
            }
            // meta.json goes in after every data file, as the last entry.
            zip.putNextEntry(new ZipEntry("meta.json"));
            zip.write(new JSONObject().put("type", type).put("files", list).toString().getBytes());
            zip.finish();
            // Creates the output directory where needed, which must happen before saveBytes opens
            // the file.
            packed.getParentFile().mkdirs();
            saveBytes(AesCipher.encrypt(bytes.toByteArray(), key), packed.getPath());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return packed;
    }

    /**
     * Turns an NV21 frame clockwise by 0, 90, 180 or 270 degrees; 90 and 270 swap width and
     * height.
     */
    public static byte[] rotateYuv(byte[] data, int width, int height, int degrees) {
        // Also true for 360 or -360, and then the same array is returned, not a copy. Any other
        // value besides 90 and 180 is handled by target's default, the 270 mapping.
        if (degrees % 360 == 0) return data;
        // NV21 is a full-size Y plane followed by interleaved V,U bytes at quarter resolution,
        // width*height*3/2 bytes in all, so the output has the input's length.
        byte[] out = new byte[data.length];
        // Rows of the turned frame are height long when 90 or 270 swaps the sides, e.g. a 640x480
        // frame becomes 480x640 with 480-byte luma rows.
        int outWidth = degrees == 180 ? width : height;
        // The Y plane's size, which is also the offset of the first VU byte in both arrays.
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each luma byte moves alone, so step is 1 and rowBytes is the turned width.
                out[target(x, y, width, height, degrees, outWidth, 1)] = data[y * width + x];
            }
        }
        // The VU pairs: one per 2x2 pixels, moved as pairs.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                // The VU grid is width/2 by height/2 pairs; step 2 keeps each pair's bytes
                // together, and rowBytes stays outWidth because a turned chroma row of outWidth/2
                // pairs spans outWidth bytes.
                int to = frame + target(x, y, width / 2, height / 2, degrees, outWidth, 2);
                int from = frame + y * width + 2 * x;
                out[to] = data[from];
                out[to + 1] = data[from + 1];
            }
        }
        return out;
    }

    /**
     * Maps column x, row y of a width by height grid to its byte offset after turning. For 90 the
     * source column becomes the target row and the row counted from the bottom becomes the column:
     * in a 4x2 luma grid, x=0,y=0 goes to 0*2+(2-1-0)*1 = 1, the top-right of the 2-wide result.
     */
    private static int target(int x, int y, int width, int height, int degrees, int rowBytes, int step) {
        switch (degrees) {
            case 90:
                return x * rowBytes + (height - 1 - y) * step;
            case 180:
                // Reverses both rows and columns, so the first sample lands on the last position
                // of the same-shaped grid.
                return (height - 1 - y) * rowBytes + (width - 1 - x) * step;
            default:
                // The 270 case: the source column counted from the right becomes the row, so
                // x=0,y=0 lands at the bottom-left of the turned grid.
                return (width - 1 - x) * rowBytes + y * step;
        }
    }
}
