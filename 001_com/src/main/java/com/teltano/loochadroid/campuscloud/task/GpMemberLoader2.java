/*
 * Fetches a GpMember in the background from the GpChatPresenter processor, using an avatar value
 * and a visitor-anonymous flag taken from the argument bundle. Any non-null result is stored in
 * LoochaCookie before it is returned, and the finished load is then handed to the ApplyPresenter.
 * Which cookie slot is written depends on whether a user is logged in at the moment the load runs.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class GpMemberLoader2 extends HTTPDataLoader {

	public GpMemberLoader2(Context context, ApplyPresenter presenter) {
		super(context, presenter);
	}

	public GpMember loadGpMember() throws ConnectException, HttpException,
			HttpRequestStatusException {
		Bundle bundle=this.getBundleArgs();
		String user_avatar =bundle.getString("user_avatar");
		// getBoolean yields false when "is_visitor_anony_user" is missing, so callers that omit it
		// pass false.
		boolean isVisitorAnonyUser=bundle.getBoolean("is_visitor_anony_user");
		GpMember gpmem = ProcessorFactory.getProcessor(GpChatPresenter.class).getGpMember(user_avatar, isVisitorAnonyUser);
		// A null member leaves both cookie slots untouched and is still returned as the load
		// result.
		if (gpmem != null) {
			if (LoochaCookie.isLoggedIn())
				LoochaCookie.setUserAnonymousMember(gpmem);
			else
				LoochaCookie.setAnonymousMember(gpmem);
		}
		return gpmem;
	}

	@Override
	public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return loadGpMember();
	}

	@Override
	public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
		super.onLoadFinished(loader, wrapper);
		((ApplyPresenter)getPresenter()).onLoadFinished(loader, wrapper);
	}
}
