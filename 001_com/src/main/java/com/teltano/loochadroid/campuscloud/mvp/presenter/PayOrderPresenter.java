package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface PayOrderPresenter<V extends IView> extends LongIntPresenter<V> {
    void updateEntry(long sumPrice, int payType);
}
