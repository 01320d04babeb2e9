package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface WalletPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onActionSelected(int actionId);
    void openRechargeSelect();
    void withdraw(long money, int type);
}
