package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface WalletView extends IViewDataLoading {
    /*CHECK*/ void showBalance(String arg0);
    /*CHECK*/ void showServicesItems(List<ServicesItem> arg0, List<ServicesItem> arg1);
    void showWithdrawResult(boolean success, String msg);
}
