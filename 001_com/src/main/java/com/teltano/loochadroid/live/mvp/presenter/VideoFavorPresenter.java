/*
 * List-loading presenter contract for VideoFavorInfo: show one, add or remove one, and handle
 * clicks on a View; the factory's getSharePresenter returns LiveFavorPresenter.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface VideoFavorPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    void showFavor(VideoFavorInfo favor);

    void onFavorClick(View v);

    void addFavor(VideoFavorInfo info);

    void removeFavor(VideoFavorInfo info);

}
