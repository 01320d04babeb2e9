package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Pages the followed hosts, opens a host's profile and toggles following.
 */
public interface LiveAttentionPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void openHostProfile(VideoFavorInfo host);

    void changeAttention(VideoFavorInfo host);
}
