/*
 * Playback contract for IViewDataLoading views: lifecycle controls plus onStreamReady, which
 * supplies a file id, a play URL, whether the stream came from cache, and a type string.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface LivePlayerPresenter<V extends IViewDataLoading> extends IViewPresenter<V> {

    void play();

    void onStreamReady(String fileId, String playUrl, boolean fromCache, String type);

    void pause();

    void stop();

    void retry();

    void release();

}
