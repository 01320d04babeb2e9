package com.teltano.wifi.view;

import com.teltano.mvp.view.ListLoadingView;
import com.teltano.wifi.model.ShWifiOnlineInfo;

import java.util.List;

/**
 * Shows the devices online with the account.
 */
public interface ShWifiOnlineView extends ListLoadingView {

    void setOnlineInfos(List<ShWifiOnlineInfo> items, boolean hasMore);

    void removeOnlineInfo(ShWifiOnlineInfo onlineInfo);
}
