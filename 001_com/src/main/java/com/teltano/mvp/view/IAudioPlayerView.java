package com.teltano.mvp.view;

/**
 * A player of one audio file: its name, length and the progress of the playback.
 */
public interface IAudioPlayerView extends IView {

    void setAudioName(String name);

    void setDuration(long duration);

    void setCurrentAudioPlayProgress(int progress);

    void setProgressText(String text);

    void showLoading();

    void showPlaying();

    void showStopped();
}
