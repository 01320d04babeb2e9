package com.teltano.wifi.presenter;

import com.teltano.wifi.view.ShWifiBaseView;

/**
 * The WiFi account home: log in, log out, switch account, scan a QR code.
 */
public interface IPresenterShWifi<V extends ShWifiBaseView> extends IPresenterShWifiBase<V> {
}
