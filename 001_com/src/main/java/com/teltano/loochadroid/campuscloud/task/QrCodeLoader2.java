/*
 * Looks up Wi-Fi data for an id from the argument bundle in a background HTTP load. It calls
 * TelecomWifiUrlPresenter's getWifiHost in the restricted version and TelecomWifiPresenter's
 * getWifiMessage otherwise. When the load finishes, it passes the result and a caller-set object
 * to the ResultPresenter, and it resets the WifiFeedManager singleton when the status is "0".
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.WifiFeedManager;

import java.net.ConnectException;

public class QrCodeLoader2 extends HTTPDataLoader {

	/**
	 * Set through setData before the load finishes and handed back unchanged to the presenter in
	 * onLoadFinished. It is null if never set.
	 */
	public Object data;

	public void setData (Object data) {
		this.data = data;
	}

	public QrCodeLoader2(Context context, ResultPresenter presenter) {
		super(context, presenter);
	}

	public Void deleteQrCode () throws ConnectException, HttpException, HttpRequestStatusException {
		String wifi_id = this.getBundleArgs().getString("qrcode_id");
		// The setting is read each time the load runs, so the branch follows its current value and
		// not one fixed at construction.
		if(CampusSettings.isRestrictedVersion()){
			MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).getWifiHost(wifi_id);
		}else {
			MvpMappingRegistry.getService(TelecomWifiPresenter.class).getWifiMessage(wifi_id);
		}
		return null;
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException,HttpException, HttpRequestStatusException {
		return deleteQrCode();
	}
	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((ResultPresenter)getPresenter()).onResult(loader, wrapper,data);
		// The presenter gets the result first. The feed reset then happens only for a non-null
		// wrapper whose status code is exactly "0".
		if(wrapper!= null && TextUtils.equals(wrapper.getStatusCode(),"0")){
			WifiFeedManager.getInstance().reset();
		}
	}
}
