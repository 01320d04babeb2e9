package com.teltano.wifi.presenter;

import com.teltano.wifi.view.ShWifiBaseView;

/**
 * The screen that shows the QR code another device scans to get online.
 */
public interface IPresenterShWifiQrcode<V extends ShWifiBaseView> extends IPresenterShWifiBase<V> {
}
