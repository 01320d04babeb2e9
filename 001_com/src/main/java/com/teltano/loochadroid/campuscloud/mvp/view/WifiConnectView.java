/*
 * Extends QRCodeView, inheriting its six methods. It adds a TelecomWifiRes display, an int wifi
 * state and an SSID and password pair.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.TelecomWifiRes;

public interface WifiConnectView extends QRCodeView {

    public void showWifi(TelecomWifiRes wifiRes);

    public void setWifiState(int state);

	/**
	 * Both arguments are Strings, so the compiler cannot catch them swapped.
	 */
	void showWifiCredentials(String ssid, String password);
}
