/*
 * Keeps one SoundPool of prompt sounds, shared as Holder.INSTANCE, with each sound stored under
 * the caller's number. load() creates the pool on first use, and play() looks the number up and
 * scales the volume by LivenessEngine's level, which each play lowers. release() frees the pool
 * and forgets every number, so plays do nothing until sounds are loaded again.
 */
package app.liveness.core.base.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import app.liveness.core.sdk.engine.LivenessEngine;

/**
 * Plays the short prompt sounds of the detection screens, each loaded under a number: 2 when the
 * mirror step begins, 3 when the actions are passed.
 */
public class SoundPlayer {

    public static final class Holder {
        public static final SoundPlayer INSTANCE = new SoundPlayer();
    }

    private SoundPool pool;
    private final SparseIntArray sounds = new SparseIntArray();
    private boolean enabled;

    /**
     * Loads the raw sound as number id; with enabled false nothing plays.
     */
    public synchronized void load(Context context, boolean enabled, int id, int rawId) {
        this.enabled = enabled;
        if (pool == null) {
            pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        sounds.put(id, pool.load(context.getApplicationContext(), rawId, 1));
    }

    public synchronized void play(int id, float volume) {
        int sound = sounds.get(id);
        // An unloaded or released number reads as 0 and plays nothing; enabled is whatever the
        // last load() set, for every sound.
        if (!enabled || sound == 0) return;
        float level = volume * LivenessEngine.INSTANCE.take();
        pool.play(sound, level, level, 1, 0, 1f);
    }

    public synchronized void release() {
        if (pool != null) pool.release();
        pool = null;
        sounds.clear();
    }
}
