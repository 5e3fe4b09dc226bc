/*
 * Three entry points, with log and debug both delegating to logDebug, so every message reaches the
 * app logger at debug level under the given tag.
 */
package sdk.liveness.internal.detect.util;

/**
 * The liveness SDK's debug log, written through the app's logger under the caller's tag.
 */
public class Logger {

    public static void logDebug(String tag, String msg) {
        core.base.logging.Logger.tag(tag).debug(msg);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }
}
