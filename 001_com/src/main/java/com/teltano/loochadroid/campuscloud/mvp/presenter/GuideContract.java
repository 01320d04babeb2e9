package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * Presenter of the launcher's guide page: it loads the guide pages into the view and tells whether
 * the splash may wait for the location.
 */
public interface GuideContract<V extends IViewDataLoading> extends DataLoadingPresenter<V> {

    boolean shouldShowGuide();
}
