/*
 * Calls AdvertPresenter.getAdvertCount in the background with a refresh flag taken from the
 * arguments, then tells a VoidLoadPresenter that the load finished. The background step always
 * returns null, so any data that call produces is not carried through this loader.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class RefreshPageLoader extends HTTPDataLoader {

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException,
			HttpRequestStatusException {
		return refreshPage();
	}

	public RefreshPageLoader(Context context, VoidLoadPresenter presenter) {
		super(context, presenter);
	}

	public Void refreshPage() throws ConnectException, HttpException, HttpRequestStatusException {
		Bundle bundle = getBundleArgs();
		// A null bundle and an absent "refresh_page" key both give false.
		boolean isRefresh = bundle != null && bundle.getBoolean("refresh_page", false);
		ProcessorFactory.getProcessor(AdvertPresenter.class).getAdvertCount(isRefresh);
		return null;
	}

	@Override
	public void onLoadFinished(Loader loader,
			EntityWrapper result) {
		super.onLoadFinished(loader, result);
		((VoidLoadPresenter)this.getPresenter()).onVoidLoaded(loader,result);
	}

}
