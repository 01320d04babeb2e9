package com.teltano.loochadroid.player.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * Plays one video in its view: the path to play, and play or pause.
 */
public interface BasePlayerPresenter<V extends IView> extends IViewPresenter<V> {
    void setVideoPath(String path);

    void togglePlay();
}
