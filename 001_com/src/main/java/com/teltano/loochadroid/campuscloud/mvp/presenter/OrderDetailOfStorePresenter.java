package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.view.View;

public interface OrderDetailOfStorePresenter<V extends IView> extends BaseViewPresenter<V> {
    void onViewClick(View view);
}
