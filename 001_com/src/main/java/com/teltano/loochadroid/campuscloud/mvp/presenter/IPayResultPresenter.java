package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IPayResultPresenter<V extends IView> extends IntActionPresenter<V> {
    void setState(int viewId);
}
