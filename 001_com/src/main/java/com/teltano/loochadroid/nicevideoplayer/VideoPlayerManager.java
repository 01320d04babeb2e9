/*
 * Lazily created singleton that tracks one current video player, releasing the previous player
 * whenever a different one is set, and passes pause, resume and back-key handling to it.
 */
package com.teltano.loochadroid.nicevideoplayer;

public class VideoPlayerManager {
    public static boolean enabled = false;
    private static VideoPlayerManager instance;
    private NiceVideoPlayer currentPlayer;

    private VideoPlayerManager() {
    }

    public synchronized static VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public NiceVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Setting the same player again does nothing; any different player, including null, first
     * releases and clears the old one.
     */
    public void setCurrentPlayer(NiceVideoPlayer player) {
        if (currentPlayer != player) {
            releaseCurrent();
            currentPlayer = player;
        }
    }

    public void pauseCurrent(){
        if(currentPlayer!=null&&(currentPlayer.isPlaying()||currentPlayer.isBuffering())){
            currentPlayer.pausePlayback();
        }
    }

    public void resumeCurrent(){
        if(currentPlayer!=null&&(currentPlayer.isPaused()||currentPlayer.isBufferPaused())){
            currentPlayer.resumePlayback();
        }
    }

    public void releaseCurrent() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
    }

    /**
     * Returns true only when the player reports leaving fullscreen or tiny-screen mode; in normal
     * mode the player is released and false is returned.
     */
    public boolean onBackPressed() {
        if (currentPlayer != null) {
            if (currentPlayer.isFullScreen()) {
                return currentPlayer.exitFullScreen();
            } else if (currentPlayer.isTinyScreen()) {
                return currentPlayer.exitTinyScreen();
            } else {
                currentPlayer.release();
            }
        }
        return false;
    }
}
