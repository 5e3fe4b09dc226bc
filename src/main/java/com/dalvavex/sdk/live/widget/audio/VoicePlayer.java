/*
 * Creates a fresh MediaPlayer for each call and releases it once it ends or fails, calling back
 * afterwards; callback must not be null.
 */
package com.dalvavex.sdk.live.widget.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound once and calls back when it has ended, or at once when it cannot be played,
 * so whoever waits for the prompt goes on either way.
 */
public class VoicePlayer {

    public static void play(Context context, int rawId, final PlayCallback callback) {
        // A null context or a rawId of 0 skips playback; MediaPlayer.create also gives null when
        // the sound can't be prepared, and the callback then runs at once.
        MediaPlayer player = context == null || rawId == 0 ? null : MediaPlayer.create(context, rawId);
        if (player == null) {
            callback.onComplete();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                callback.onComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                callback.onComplete();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well and the callback runs only once.
                return true;
            }
        });
        player.start();
    }

    public interface PlayCallback {
        void onComplete();
    }
}
