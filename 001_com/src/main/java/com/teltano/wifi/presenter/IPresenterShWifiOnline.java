package com.teltano.wifi.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.wifi.model.ShWifiOnlineInfo;
import com.teltano.wifi.view.ShWifiOnlineView;

/**
 * The list of devices online with the account.
 */
public interface IPresenterShWifiOnline<V extends ShWifiOnlineView> extends BasePresenter<V> {

    /** Takes the device off line. */
    void kill(ShWifiOnlineInfo onlineInfo);
}
