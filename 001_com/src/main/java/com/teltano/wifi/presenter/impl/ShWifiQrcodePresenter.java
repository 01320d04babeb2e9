package com.teltano.wifi.presenter.impl;

import android.graphics.Bitmap;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.wifi.presenter.IPresenterShWifiQrcode;
import com.teltano.wifi.view.ShWifiQRCodeView;

public class ShWifiQrcodePresenter extends ShWifiBasePresenter<ShWifiQRCodeView> implements IPresenterShWifiQrcode<ShWifiQRCodeView> {

	@Override
	public void initUIData() {
		super.initUIData();
		checkEnvironment();
	}

	/**
	 * A refresh here regenerates the QR code; as on the Wi-Fi page, only while the gateway
	 * redirects (on line the check leaves no redirect and so no code).
	 */
	@Override
	protected void refreshView() {
		if (CampusSettings.wifiRedirectSuccess) {
			generateQRCode();
		} else {
			toastResult(R.string.str_sh_wifi_not_hotarea);
		}
	}

	@Override
	public void jump(int id) {
		if (id == R.id.id_sh_wifi_refresh) {
			checkEnvironment();
		} else {
			super.jump(id);
		}
	}
	@Override
	protected void showQRCode(Bitmap bm) {
		// A null bitmap is ignored, so the last code shown stays visible.
		if(bm!=null){
			getView().showQRCode(bm);
		}
	}
	
}
