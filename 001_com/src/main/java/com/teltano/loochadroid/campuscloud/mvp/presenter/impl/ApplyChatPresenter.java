/*
 * Sends a chat request for another member and closes the screen once the server answers.
 * initUIData reads the class type and the cached chat target from the launching intent, and
 * scrolls the view to a layout picked by that type. On the apply button, setApplyState packs the
 * target's member id and a visitor flag into a Bundle and restarts ApplyAvatarLoader. The loader
 * reads those keys, calls the GpChat processor, and hands the result to handleApplyResult, which
 * shows a toast and finishes. targetElement is set only by initUIData, so that must run before
 * setApplyState.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyChatContract;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ListPositionView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class ApplyChatPresenter extends BasePresenter2<ListPositionView> implements ApplyChatContract<ListPositionView> {
	/**
	 * Comes from the "class_type" extra. Only 1 and 2 move the view; a missing extra gives 0,
	 * which leaves the view where it is.
	 */
	private int classType;
	/**
	 * Comes from the "cache_element" extra. Its otherMid becomes the "object_id" sent with the
	 * apply request.
	 */
	private CacheGpChat targetElement;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if (intent != null) {
			classType = intent.getIntExtra("class_type", 0);
			targetElement = (CacheGpChat) intent.getSerializableExtra("cache_element");
			if (classType == 1) {
				getView().scrollToPosition(R.layout.layout_anonymous_chat_apply_unmasked);
			} else if (classType == 2) {
				getView().scrollToPosition(R.layout.layout_anonymous_chat_accept_unmasked);
			}
		} else {
			// With no launching intent there is nothing to apply for, so the screen closes at
			// once.
			getContext().finish();
		}
	}
	
	/**
	 * The apply id starts the request and the close id finishes the screen. Any other button id is
	 * ignored.
	 */
	@Override
	public void setApplyState(int buttonId) {
		if (buttonId == R.id.id_apply) {
			Bundle bundle = new Bundle();
			bundle.putString("object_id", targetElement.otherMid);// 申请Chat;
			// The visitor flag is the inverse of login state: logged-in users send false and
			// everyone else sends true.
			if(LoochaCookie.isLoggedIn()){
				bundle.putBoolean("is_visitor_anony_user",false);
			}else{
				bundle.putBoolean("is_visitor_anony_user",true);
			}
			// handleApplyResult later destroys this loader through loader.getId(), which is this
			// R.id.id_apply_avatar.
			restartLoader(R.id.id_apply_avatar, bundle, new ApplyAvatarLoader(getContext(),this));
		} else if (buttonId == R.id.id_close)
			getContext().finish();
	}

	/**
	 * Runs the apply request through HTTPDataLoader and keeps the presenter so the result can be
	 * routed back to it.
	 */
	static class ApplyAvatarLoader extends HTTPDataLoader {

		public ApplyAvatarLoader(Context context, ApplyChatPresenter presenter) {
			super(context, presenter);
		}

		/**
		 * Reads the two keys written by setApplyState. Network and status exceptions are thrown on
		 * to HTTPDataLoader instead of being handled here.
		 */
		public GpChat requestApply() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle bundle = getBundleArgs();
			String memberId = bundle.getString("object_id");
			boolean isVisitor = bundle.getBoolean("is_visitor_anony_user");
			return ProcessorFactory.getProcessor(GpChatPresenter.class).getGpChat(memberId,isVisitor);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestApply();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// The base handling runs first, and then the presenter receives the wrapper.
			super.onLoadFinished(loader, wrapper);
			((ApplyChatPresenter) getPresenter()).handleApplyResult(loader, wrapper);
		}
	}

	/**
	 * Example outcomes: status "0" shows the request-sent toast and status "7019" shows the limit
	 * toast. Any other status gets the generic failure toast only when the HTTP code is not -1;
	 * with -1 no toast appears. The activity finishes in every branch.
	 */
	void handleApplyResult(Loader<EntityWrapper<GpChat>> loader, EntityWrapper<GpChat> wrapper) {
		destroyLoader(loader.getId());
		if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
			ToastHelper.showToastWithDuration(getContext(), R.string.toast_send_friend_request, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.equals(wrapper.getStatusCode(), "7019")) {
			ToastHelper.showToastWithDuration(getContext(), R.string.view_avatar_reach_max_limit, Toast.LENGTH_SHORT, 1);
		} else if (wrapper.getHttpCode() != -1) {
			ToastHelper.showToastWithDuration(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
		}
		getContext().finish();
	}
}
