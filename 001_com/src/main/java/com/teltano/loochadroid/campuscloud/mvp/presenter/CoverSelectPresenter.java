/*
 * Declares a presenter for a list-loading view whose one added call picks a CoverInfo.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface CoverSelectPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void selectCover(CoverInfo cover);
}
