/*
 * Keeps one process-wide JSON array of track events behind the class lock: report appends,
 * getTrackData serialises the whole array, and clear swaps in a new empty one.
 */
package liveness.core.sdk.impl.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the track events of the current liveness session until clear().
 */
public class TrackReporter {
    /**
     * Shared by every caller, and because all three methods lock the class, a serialisation never
     * overlaps an append or a swap.
     */
    private static JSONArray events = new JSONArray();

    /**
     * A null event (one that could not be built) is dropped.
     */
    public static synchronized void report(JSONObject event) {
        if (event != null) {
            events.put(event);
        }
    }

    /**
     * The session's track record, the events reported since the last clear as a JSON array; a
     * delta carries it.
     */
    public static synchronized String getTrackData() {
        return events.toString();
    }

    public static synchronized void clear() {
        events = new JSONArray();
    }
}
