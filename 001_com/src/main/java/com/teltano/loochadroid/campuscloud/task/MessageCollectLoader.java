/*
 * Collects a message by id: the background step passes the "_msg_id" argument to
 * SpaceMessageIdPresenter.resetIdList and returns its Void result. On completion it shows a
 * success toast only when the wrapped status code is "0". It then reports the result to the
 * VoidResultPresenter whether or not the collect succeeded.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;

public class MessageCollectLoader extends HTTPDataLoader {
	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException,
			HttpRequestStatusException {
		return collectMessage();
	}

	public MessageCollectLoader(Context context, VoidResultPresenter presenter) {
		super(context, presenter);
	}

	public Void collectMessage() throws ConnectException, HttpException,
			HttpRequestStatusException {
		Bundle bundle = getBundleArgs();
		String _msg_id = bundle.getString("_msg_id");
		return ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class)
				.resetIdList(_msg_id);
	}

	@Override
	public void onLoadFinished(Loader loader, EntityWrapper result) {
		super.onLoadFinished(loader, result);
		// A null result skips the toast. TextUtils.equals tolerates a null status code, so a
		// result without one also just skips the toast. The presenter call after the toast runs in
		// every case.
		if (result != null
				&& TextUtils.equals(result.getStatusCode(), "0"))
			ApplicationUtil.showToast(getContext().getString(
					R.string.str_collect_success));
		((VoidResultPresenter) this.getPresenter()).onVoidResult(loader,
				result);
	}
}
