package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * Adds start, pause, visibility and onDestroy2 hooks to BaseViewPresenter.
 */
public interface LifecyclePresenter<V extends IView> extends BaseViewPresenter<V> {
    public void onStart();
    public void setVisible(boolean visible);
    public void onPause();
    public void onDestroy2();
}
