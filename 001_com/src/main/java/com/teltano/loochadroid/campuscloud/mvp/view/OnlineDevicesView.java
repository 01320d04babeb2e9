package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.WifiOnline;
import java.util.List;

public interface OnlineDevicesView extends IViewDataLoading {
    /*CHECK*/ void showOnlineDevices(List<WifiOnline> arg0, boolean arg1);
}
