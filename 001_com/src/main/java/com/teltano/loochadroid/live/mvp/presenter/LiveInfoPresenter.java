/*
 * List-loading presenter contract for LiveCursorView views, adding one call that shows details
 * taken from a VideoFavorElement.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.live.cache.VideoFavorElement;
import com.teltano.loochadroid.live.mvp.view.LiveCursorView;
import com.teltano.mvp.presenter.ListLoadingPresenter;

public interface LiveInfoPresenter<V extends LiveCursorView> extends ListLoadingPresenter<V> {

    void showAnchorInfo(VideoFavorElement element);

}
