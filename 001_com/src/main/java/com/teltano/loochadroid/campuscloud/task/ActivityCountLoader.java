/*
 * Runs a background HTTP load that reads an activity id from the loader's argument bundle and asks
 * the shared CompeteUserProcessor for the remaining vote count for that activity. Once the base
 * loader has handled the finished result, it passes the loader and its result wrapper on to the
 * IntegerLoadPresenter given at construction.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.IntegerLoadPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class ActivityCountLoader extends HTTPDataLoader {

	public ActivityCountLoader(Context context, IntegerLoadPresenter presenter) {
		super(context, presenter);
	}

	/**
	 * Reads the id stored under "_activity_id", or null if that key is absent, and returns the
	 * processor's count as the load result. Network and HTTP status failures are thrown to the
	 * caller and are not handled here.
	 */
	public Integer countActivity() throws ConnectException, HttpException,
			HttpRequestStatusException {
		Bundle bundle=this.getBundleArgs();
		String activityId =bundle.getString("_activity_id");
		return CompeteUserProcessor.getInstance().fetchRestVoteCount(activityId);
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return countActivity();
	}

	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((IntegerLoadPresenter)getPresenter()).onIntegerLoaded(loader, wrapper);
	}
}
