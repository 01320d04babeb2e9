/*
 * Sends a group's selected type to the SmallClassifyService processor in a background HTTP load.
 * After the base loader's handling, it passes the loader and its result wrapper to the
 * LoaderResultPresenter. No data comes back from the load, so callers read the outcome from the
 * wrapper.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class GroupSelectLoader extends HTTPDataLoader {

	public GroupSelectLoader(Context context, LoaderResultPresenter presenter) {
		super(context, presenter);
	}

	public Void updateGroupType() throws ConnectException, HttpException, HttpRequestStatusException {
		Bundle bundle=this.getBundleArgs();
		// getLong returns 0 when "group_Id" is missing, and the value is boxed into a Long.
		// "select_type" likewise defaults to 0, so an incomplete bundle still sends a request with
		// zero values.
		Long groupId = bundle.getLong("group_Id");
		int select = bundle.getInt("select_type");
		ProcessorFactory.getProcessor(SmallClassifyService.class).updateSmallClassifyState(groupId, select);
        return null;
	}
	
	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException,
			HttpException, HttpRequestStatusException {
		return updateGroupType();
	}

	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((LoaderResultPresenter)getPresenter()).deliverLoadResult(loader, wrapper);
	}
}
