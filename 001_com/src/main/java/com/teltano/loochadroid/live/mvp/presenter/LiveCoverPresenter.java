/*
 * Presenter contract for any IView that sets a CoverInfo to display and toggles cover visibility.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.presenter.IViewPresenter;
import com.teltano.mvp.view.IView;

public interface LiveCoverPresenter<V extends IView> extends IViewPresenter<V> {

    void setCover(CoverInfo cover);

    void setCoverVisible(boolean visible);
}
