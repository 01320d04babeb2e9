/*
 * Runs a background HTTP call that takes a user id from the argument bundle and hands it to the
 * VisitorPresenter processor's refreshVisitors method. When the load ends it shows a toast chosen
 * from the result wrapper's codes, then forwards the loader and wrapper to the
 * VoidLoaderPresenter. The load itself returns no value, so success or failure is known only from
 * the wrapper.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class BuzzingDeleteLoader extends HTTPDataLoader {

	public BuzzingDeleteLoader(Context context, VoidLoaderPresenter presenter) {
		super(context, presenter);
	}

	public Void deleteBuzzing() throws ConnectException, HttpException, HttpRequestStatusException {
		Bundle bundle=this.getBundleArgs();
		String userId = bundle.getString("userId");
		ProcessorFactory.getProcessor(VisitorPresenter.class).refreshVisitors(userId);
        return null;
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return deleteBuzzing();
	}
	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		// An HTTP code of -1 shows no toast. Otherwise, status "0" shows the success toast, status
		// "2011" shows nothing, and any other status shows the failure toast. For example, HTTP
		// 200 with status "5" ends in the failure toast.
		if(wrapper.getHttpCode() != -1){
			if("0".equals(wrapper.getStatusCode())){
				ToastHelper.showToastWithDuration(getContext(), R.string.delete_buzzing_success, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
			}else if(!TextUtils.equals("2011", wrapper.getStatusCode())){
				ToastHelper.showToastWithDuration(getContext(), R.string.delete_buzzing_failure, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
			}
		}
		((VoidLoaderPresenter)getPresenter()).deliverResult(loader, wrapper);
	}
}
