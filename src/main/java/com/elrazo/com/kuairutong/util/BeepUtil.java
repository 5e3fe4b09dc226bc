/*
 * Plays the raw beep sound through one shared static MediaPlayer and, on request, vibrates for 200
 * ms via VibrateUtil. The player is created and prepared once, then restarted on later calls while
 * the ringer mode is normal. A completion listener rewinds it so that each start plays from the
 * beginning.
 */
package com.elrazo.com.kuairutong.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elrazo.com.kuairutong.R;

import java.io.IOException;

public class BeepUtil {
    // 播放资源文件声音
    private static MediaPlayer player = null;
    /**
     * Recomputed at the start of every playBeep call from the current ringer mode.
     */
    private static boolean ringNormal = false;

    public static void playBeep(Activity activity, boolean vibrate) {
        // Ringer volume
        ringNormal = true;
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            ringNormal = false;
        }
        // Fast path that restarts the already prepared player. In silent or vibrate mode the else
        // branch runs instead, rebuilding the player without starting it, so no sound plays.
        if (ringNormal && player != null) {
            player.start();
        } else {
            // Lets the hardware volume keys adjust the music stream the beep plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            if (player != null) {
                // Frees the old player before it is replaced.
                player.release();
            }
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Rewinding on completion lets the next start() replay from the first sample.
                    player.seekTo(0);
                }
            });

            // raw sound resource
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                player.setVolume(0.5f, 0.5f);
                player.prepare();
                if (ringNormal) {
                    player.start();
                }
            } catch (IOException e) {
                // After an I/O failure the player is dropped, so the next call rebuilds it rather
                // than starting a half-prepared instance.
                player = null;
            }
        }
        if (vibrate) {// 是否震动
            VibrateUtil.vibrate(activity, 200);
        }
    }
}
