package com.teltano.loochadroid.nicevideoplayer;

/**
 * The video player as its controller and the player manager drive it: playback, state, volume,
 * progress and screen mode.
 */
public interface NiceVideoPlayer2 {

    void startPlayback();

    void resumePlayback();

    void pausePlayback();

    void seekTo(long pos);

    void setVolume(int volume);

    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isBuffering();

    boolean isBufferPaused();

    boolean isPlaying();

    boolean isPaused();

    boolean isError();

    boolean isCompleted();

    boolean isFullScreen();

    boolean isTinyScreen();

    boolean isNormalScreen();

    int getMaxVolume();

    int getVolume();

    long getDuration();

    long getAdTime();

    long getCurrentPosition();

    int getBufferPercentage();

    void enterFullScreen();

    boolean exitFullScreen();

    boolean exitTinyScreen();

    void setLandscapeSensorEnabled(boolean enabled);

    void setPortraitSensorEnabled(boolean enabled);

    void setLandscapeLocked(boolean lock);

    void setPlayerState(int playerState);

    void setIsLocalCache(boolean localCache);

    void release();

    /**
     * Swipes seek and change volume or brightness only in full screen, so that in a list they
     * scroll the list.
     */
    default boolean isGestureEnabled() {
        return isFullScreen();
    }
}
