/*
 * Tagged logging bounded by one shared LogConfig. tag() makes a Logger per tag, and each level
 * method hands its rank and Android priority to log(), which prints only when the rank is within
 * the configured level. init() swaps the config for every logger at once, because the config is
 * read on each call.
 */
package core.base.logging;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tagged logging through android.util.Log, bounded by the LogConfig given to init().
 */
public final class Logger {
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOSE = 5;

    private static LogConfig config = new LogConfig.Builder().build();

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static void init(LogConfig logConfig) {
        config = logConfig;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void error(String msg) {
        log(ERROR, Log.ERROR, msg);
    }

    public void warn(String msg) {
        log(WARN, Log.WARN, msg);
    }

    public void info(String msg) {
        log(INFO, Log.INFO, msg);
    }

    public void debug(String msg) {
        log(DEBUG, Log.DEBUG, msg);
    }

    /** Prints the JSON indented; text that is not JSON prints as it is. */
    public void json(String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            // Text starting with [ is parsed as an array and anything else as an object, indented
            // by two spaces; a null json throws on trim, is caught, and prints as null.
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (JSONException | NullPointerException e) {
            // not JSON
        }
        log(DEBUG, Log.DEBUG, text);
    }

    public void print(String msg) {
        log(VERBOSE, Log.VERBOSE, msg);
    }

    private void log(int level, int priority, String msg) {
        // With the level at INFO (3), error, warn, info and json print, while debug and print do
        // not.
        if (level <= config.getLogLevel()) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
