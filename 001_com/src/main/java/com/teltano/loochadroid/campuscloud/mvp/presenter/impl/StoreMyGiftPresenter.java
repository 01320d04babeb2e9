/*
 * Backs the store's "my gifts" page: it reloads the user's gift summary over HTTP on every resume
 * and opens the sub-pages behind four entry ids. onResume restarts MyGiftLoader, which asks
 * GiftService for MyGiftInfo; when it finishes, onGiftLoaded destroys the loader and passes the
 * entity to the view only when the call succeeded. openStoreEntry logs a statistics event for the
 * chosen entry and launches the matching screen.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusMyOrderOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActStoreGiftList;
import com.teltano.loochadroid.campuscloud.appui.ActStoreMyList;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StoreMyGiftPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.view.GiftView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.MyGiftInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class StoreMyGiftPresenter extends BasePresenter2<GiftView> implements StoreMyGiftPresenterContract<GiftView> {

	@Override
	public void initUIData() {
		super.initUIData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting rather than reusing the loader refetches the gift info each time the screen
		// resumes, including after returning from any sub-page.
		restartLoader(R.id.id_query, null, new MyGiftLoader(getContext(),this));
	}

	@Override
	public void openStoreEntry(int id) {	
		Intent it = null;
		// The received and sent entries share ActStoreGiftList and differ only by the "type"
		// extra: 1 for id_my_rev, 2 for id_my_send.
		if(id == R.id.id_my_enjoy){
			StatisticsAgentUtil.onEvent(getContext(), "E_33_3_1");
			it = new Intent(getContext(), ActStoreMyList.class);
		}else if(id == R.id.id_my_rev){
			StatisticsAgentUtil.onEvent(getContext(), "E_33_3_2");
			it = new Intent(getContext(), ActStoreGiftList.class);
			it.putExtra("type", 1);
		}else if(id == R.id.id_my_send){
			StatisticsAgentUtil.onEvent(getContext(), "E_33_3_3");
			it = new Intent(getContext(), ActStoreGiftList.class);
			it.putExtra("type", 2);
		}else if(id == R.id.id_my_order){
			StatisticsAgentUtil.onEvent(getContext(), "E_33_3_4");
			it = new Intent(getContext(), ActCampusMyOrderOfStore.class);
		}
		CampusActivityManager.launchIntent(getContext(), it);
	}
	
	void onGiftLoaded(Loader<EntityWrapper<MyGiftInfo>> loader,
			EntityWrapper<MyGiftInfo> wrapper) {

		// The loader is destroyed before the result is checked, so a failed or empty response also
		// releases it; success means status code "0" with a non-null entity.
		destroyLoader(loader.getId());
		if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), "0")) {
			if (wrapper.getEntity() != null) {
				getView().showGiftInfo(wrapper.getEntity());
			}
		}
	}

	/**
	 * Static so it keeps no implicit reference to the presenter, reaching it only through
	 * getPresenter.
	 */
	static class MyGiftLoader extends HTTPDataLoader {

		public MyGiftLoader(Context context,
				StoreMyGiftPresenter storeMyGiftPresenter) {
			super(context, storeMyGiftPresenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException,
				HttpException, HttpRequestStatusException {
			return loadGiftInfo();
		}

		public MyGiftInfo loadGiftInfo() throws ConnectException,
				HttpException, HttpRequestStatusException {
			// Takes no arguments, matching the null bundle onResume starts the loader with.
			MyGiftInfo email = ProcessorFactory.getProcessor(
					GiftService.class)
					.getMyGiftInfo();
			return email;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// The base handling runs first, then the presenter receives the same loader and
			// wrapper.
			super.onLoadFinished(loader, wrapper);
			((StoreMyGiftPresenter) getPresenter())
					.onGiftLoaded(loader, wrapper);
		}

	}
}
