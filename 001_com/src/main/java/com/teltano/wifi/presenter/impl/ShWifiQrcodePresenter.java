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
	 * A refresh here regenerates the QR code of the gateway's redirect; a device on line is not
	 * redirected, so there is none to make.
	 */
	@Override
	protected void refreshView() {
		if (CampusSettings.wifiRedirect != null) {
			generateQRCode();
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
