/*
 * Plays one audio file at a time through a single MediaPlayer held in a static field, so every
 * instance shares the same player and manual-stop flag. play reuses or creates that player, loads
 * and prepares the path synchronously, pauses the background MusicService and starts playback.
 * release tears the shared player down so that the next play creates a fresh one. pausePlayback
 * and isStoppedManually let other code stop playback and later tell a user stop apart from
 * playback that ran to its end.
 */
package com.teltano.loochadroid.utils.audio;

import android.media.MediaPlayer;

import com.teltano.loochadroid.service.MusicService;

import java.io.IOException;

/**
 * 音频播放工具类
 *
 */
public class MusicPlayer {

    static private MediaPlayer mediaPlayer = null;
    static private boolean stoppedManually = false;
    private String currentPath = null;

    public boolean play(String audioPath, MediaPlayer.OnCompletionListener onCompletionListener) {

        boolean bRet = false;

        // The completion listener is attached only when the player is created; later calls reuse
        // the player and ignore the listener they pass until release sets the field back to null.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(onCompletionListener);
        }
        // Cleared on every play, so a manual stop from earlier playback does not carry over.
        stoppedManually = false;
        mediaPlayer.setLooping(false);

        try {
            currentPath = audioPath;
            mediaPlayer.setDataSource(audioPath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return bRet;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return bRet;
        } catch (IOException e) {
            e.printStackTrace();
            return bRet;
        }
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return bRet;
        } catch (IOException e) {
            e.printStackTrace();
            return bRet;
        }

        //停止后台播放
        MusicService.getInstance().pause();

        mediaPlayer.start();
        bRet = true;
        return bRet;
    }

    public void release() {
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

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer == null ? -1 : mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    public static void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Uses stop rather than pause, so the player has to be reset and prepared again, as
            // play does, before it can sound again.
            mediaPlayer.stop();
            stoppedManually = true;
        }
    }

    public static boolean isStoppedManually() {
        return stoppedManually;
    }

}
