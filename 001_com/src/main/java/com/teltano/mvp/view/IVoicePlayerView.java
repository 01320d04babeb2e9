package com.teltano.mvp.view;

/**
 * A player of one voice message.
 */
public interface IVoicePlayerView extends IView {

    void setAudioName(String name);

    void setAudioUrl(String url);

    void setDuration(int duration);

    void setCurrentAudioPlayProgress(int progress);

    void onPlayLoading();

    void onPlayStart();

    void onPlayStop();
}
