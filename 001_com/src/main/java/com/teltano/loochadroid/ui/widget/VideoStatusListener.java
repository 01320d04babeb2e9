package com.teltano.loochadroid.ui.widget;

/**
 * Told how the playback of a SimpleVideoPlayerView goes: started, paused, stopped or played to
 * the end (duration in milliseconds).
 */
public interface VideoStatusListener {
    void onStart();

    void onStop();

    void onPause();

    void onCompleted(int duration);
}
