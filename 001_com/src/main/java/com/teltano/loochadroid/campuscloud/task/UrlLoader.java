/*
 * Reports a click on an advert URL, taken from the argument bundle, to the AdvertPresenter
 * processor in a background HTTP load. Once the base loader has handled the result, it asks the
 * BasePresenter2 to destroy the loader by its id. The presenter receives no result data, so the
 * outcome of the call is not passed on.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class UrlLoader extends HTTPDataLoader {

	public UrlLoader(Context context, BasePresenter2 presenter) {
		super(context, presenter);
	}

	public Void sendUrl() throws ConnectException,
			HttpException, HttpRequestStatusException {
		// A missing "intent_url" passes null to clickAdvert.
		String intentUrl=this.getBundleArgs().getString("intent_url");
		ProcessorFactory.getProcessor(AdvertPresenter.class).clickAdvert(intentUrl);
		return null;
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return sendUrl();
	}

	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((BasePresenter2)getPresenter()).destroyLoader(loader.getId());
	}
}
