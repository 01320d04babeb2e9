/*
 * Presenter contract for a detail screen covering refresh, next-page loading, progress display and
 * release.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.mvp.presenter.Presenter;
import com.teltano.mvp.view.IView;

public interface SunflowerDetailPresenter<V extends IView> extends Presenter<V> {
    void refreshData();

    void loadNextPage();

    void showProgress();

    void hideProgress();

    void release();
}
