/*
 * Declares a view-bound presenter that loads cover data, shows a given CoverInfo, and clears the
 * shown cover.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface CoverPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showCover(CoverInfo cover);
    void loadCover();
    void clearCover();
}
