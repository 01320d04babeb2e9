package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.campus.ServicesItem;
import java.util.List;

public interface WalletView extends IViewDataLoading {
    void onServicesLoaded(List<ServicesItem> services,List<ServicesItem> ads);
    void showBonusMoney(String bonusMoney);
    void showResultDialog(boolean result, String message);
}
