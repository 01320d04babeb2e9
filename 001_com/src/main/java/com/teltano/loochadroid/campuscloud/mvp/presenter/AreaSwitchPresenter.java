package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface AreaSwitchPresenter<V extends IView> extends BasePresenter<V> {
    void onSwitchClick(int viewId);
}
