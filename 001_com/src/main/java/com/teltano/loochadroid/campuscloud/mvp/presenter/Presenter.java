/*
 * Data-loading presenter contract for a PullRefreshView that adds a setter taking a hide flag and
 * a visibility value for the progress.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.PullRefreshView;
import com.teltano.mvp.presenter.DataLoadingPresenter;

public interface Presenter<V extends PullRefreshView> extends DataLoadingPresenter<V> {
    public void setProgress(boolean hide, int visibility);
}
