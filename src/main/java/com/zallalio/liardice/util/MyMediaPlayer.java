/*
 * Plays the looping dice-shake sound through one static MediaPlayer shared by all callers. play
 * builds the player if needed and starts the asset, and stop stops and releases it. pause returns
 * the playback position that resume seeks back to.
 */
package com.zallalio.liardice.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class MyMediaPlayer {
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;

    public MyMediaPlayer() {
    }

    /**
     * If stop() throws because the player is in a bad state, the player is still released and
     * reset to null. The next play() builds a new player.
     */
    public static void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static int pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                return mediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // A return of 0 means nothing was paused; resume reads 0 as start without seeking.
        return 0;
    }


    public static void play(Context context, String mediaName) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        // While the sound is still playing, a second play call does nothing, so overlapping shakes
        // keep one sound going.
        if (!mediaPlayer.isPlaying()) {
            AssetFileDescriptor afd = null;

            try {
                if(mediaName.equalsIgnoreCase("SHAKE")){
                    afd = context.getAssets().openFd("dice_sound_effect.mp3");
                }


                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // Looping keeps the sound going until stop is called; nothing ends it on its own.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resume(int pausePosition) {
        if (mediaPlayer != null) {
            // A position of 0 skips the seek and starts from wherever the player currently is.
            if (pausePosition != 0) {
                mediaPlayer.seekTo(pausePosition);
            }

            mediaPlayer.start();
        }

    }
}
