package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * Adds the online devices page, pause, visibility and onDestroy2 hooks to BaseViewPresenter (the
 * page's own start is the presenter's lifecycle onStart).
 */
public interface LifecyclePresenter<V extends IView> extends BaseViewPresenter<V> {
    public void openOnlineDevices();
    public void setVisible(boolean visible);
    public void onPause();
    public void onDestroy2();
}
