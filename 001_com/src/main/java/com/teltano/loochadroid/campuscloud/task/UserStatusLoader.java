/*
 * Sends a user id and a status value from the argument bundle to the VisitorPresenter processor's
 * updateVisitor in a background HTTP load. After the base loader's handling, it passes the loader
 * and result wrapper to the VoidLoaderPresenter. The load returns no data, so callers read the
 * outcome from the wrapper.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class UserStatusLoader extends HTTPDataLoader {

	public UserStatusLoader(Context context, VoidLoaderPresenter presenter) {
		super(context, presenter);
	}

	public Void updateUserStatus() throws ConnectException, HttpException, HttpRequestStatusException {
		Bundle bundle=this.getBundleArgs();
		String userId = bundle.getString("userId");
		// getInt gives 0 when "status" is absent, so a bundle without it still sends status 0.
		int status = bundle.getInt("status");
		ProcessorFactory.getProcessor(VisitorPresenter.class).updateVisitor(userId,status);
        return null;
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return updateUserStatus();
	}
	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((VoidLoaderPresenter)getPresenter()).deliverResult(loader, wrapper);
	}
}
