package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ITucaoPresenter<V extends IView> extends BaseViewPresenter<V> {
    int getType();
    void onActionClicked(int actionId);
    void setType(int type);
}
