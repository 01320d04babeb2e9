package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface NearByPresenter<V extends IView> extends BaseViewPresenter<V> {
    boolean isLocated();
    void onViewClick(int viewId);
}
