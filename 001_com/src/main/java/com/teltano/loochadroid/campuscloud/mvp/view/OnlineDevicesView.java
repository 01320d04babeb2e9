package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.WifiOnline;
import java.util.List;

public interface OnlineDevicesView extends IViewDataLoading {
    void showDevices(List<WifiOnline> onlines, boolean showMore);
}
