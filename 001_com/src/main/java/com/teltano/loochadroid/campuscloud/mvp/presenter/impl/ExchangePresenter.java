/*
 * Runs an exchange request for a coin amount and a wallet choice on a background loader, shows a
 * progress dialog while it runs, and reports the outcome with a toast. setStatusFlag packs its
 * arguments into a Bundle and restarts the loader. The nested loader reads them back, calls the
 * LiveRoomApi processor, and hands the result to onExchangeFinished, which releases the loader and
 * dialog and refreshes the view on success. setStatus only opens the exchange record screen, and
 * framework events are dispatched when the UI data is set up and again on destroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActExchangeRecord;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StatusPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshableView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class ExchangePresenter extends BasePresenter2<RefreshableView> implements
		StatusPresenter<RefreshableView> {

	@Override
	public void initUIData() {
		super.initUIData();
		AppFramework.dispatchEvent(15);
	}

	@Override
	public void setStatusFlag(int status, boolean select_exchange_wallet) {
		showInteractingProgressDialog("", true);
		Bundle bundle = new Bundle();
		bundle.putInt("cloud_coin", status);
		bundle.putBoolean("select_exchange_wallet", select_exchange_wallet);
		// The Bundle keys must match the ones doExchange reads back.
		restartLoader(R.id.id_start_exchange, bundle, new ExchangeLoader(getContext(), this));
	}

	@Override
	public void setStatus(int status) {
		// Any other id is ignored.
		if (status == R.id.id_jump_exchange_record) {
			Intent intent = new Intent(getContext(), ActExchangeRecord.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	static class ExchangeLoader extends HTTPDataLoader {

		/**
		 * Filled in doExchange and passed on in onLoadFinished, so the callback reports the coin
		 * amount of the request that produced it.
		 */
		int cloudCoin;

		public ExchangeLoader(FragmentActivity context, ExchangePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return doExchange();
		}

		public Void doExchange() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			cloudCoin = bundle.getInt("cloud_coin");
			boolean select_exchange_wallet = bundle.getBoolean("select_exchange_wallet");
			return ProcessorFactory.getProcessor(LiveRoomApi.class).setLiveState(cloudCoin, select_exchange_wallet);
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			// With no presenter attached, nothing is reported.
			if (getPresenter() != null) {
				((ExchangePresenter) getPresenter()).onExchangeFinished(loader, data, cloudCoin);
			}
		}
	}

	private void onExchangeFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, int coin) {
		// The loader and the dialog are released on every outcome, success or failure.
		destroyLoader(loader.getId());
		dismissInteractingProgressDialog();
		Context context = getContext();
		// Success needs both HTTP 200 and status "0". For example, HTTP 200 with status "993"
		// takes the failure branch but shows no toast.
		if (data.getHttpCode() == 200
				&& TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
			ToastHelper.showToastWithDuration(context, R.string.str_exchange_success, Toast.LENGTH_SHORT, 1);
			getView().onRefreshComplete();
		} else {
			// 993 and 994 are reported elsewhere, so no failure toast for them
			if (!data.handleAlert && !TextUtils.equals(data.getStatusCode(), String.valueOf(993))
					&& !TextUtils.equals(data.getStatusCode(), String.valueOf(994))) {
				ToastHelper.showToastWithDuration(context, R.string.str_exchange_fail, Toast.LENGTH_SHORT, 1);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Events 9 and 15 are dispatched before the base teardown.
		AppFramework.dispatchEvent(9);
		AppFramework.dispatchEvent(15);
		super.onDestroy();
	}
}
