/*
 * Lets an admin mark a space post or speak message as hot, or take the mark away, after a
 * confirmation dialog. handle reads the cached element from the intent, copies its publisher,
 * space owner and message ids into fields and shows the dialog. onConfirm sends those ids plus a
 * hot flag to the server and turns the reply into a toast. onConfirm reads only these fields, so
 * handle must run first on the same instance.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotMessageAction extends ReasonDialogBase {
	private CacheSpaceBase space;
	private CacheSpeakMessage message;
	private String userId;
	private String spaceOwnerId;
	private String messageId;
	/**
	 * Read from the cancel_hot extra; it picks both the dialog text and the hot value sent, "0"
	 * when true and "1" when false.
	 */
	private boolean cancelHot = false;// 取消热帖

	@Override
	public void handle(Intent intent, Context context, Object targetView) {

		// Without the cache_element extra no dialog is shown and the fields keep whatever they
		// held before.
		if (intent.hasExtra("cache_element")) {
			Serializable data = intent.getSerializableExtra("cache_element");
			// Both element types supply the same three ids through different getters; any other
			// Serializable leaves the id fields unchanged.
			if (data instanceof CacheSpaceBase) {
				space = (CacheSpaceBase) data;
				userId = space.getPublisher().publisher_id;
				spaceOwnerId = space.getOwner_id();
				messageId = space.getMessage_id();
			} else if (data instanceof CacheSpeakMessage) {
				message = (CacheSpeakMessage) data;
				userId = message.userId;
				spaceOwnerId = message.getSpaceOwnerId();
				messageId = message.getMessageId();
			}
			// The extra defaults to false, so a missing cancel_hot means recommend to hot.
			cancelHot = intent.getBooleanExtra("cancel_hot", false);
			showDialog(context, R.string.admin_operations, cancelHot ? R.string.sure_to_set_theme_essence_remove : R.string.sure_to_recommend_to_hot, com.teltano.loochadroid.vr.R.string.string_campus_confirm, R.string.string_campus_cancel);
		}
	}

	@Override
	protected void onConfirm() {
		// All three ids must be non-empty (TextUtils.isEmpty also treats null as empty); otherwise
		// nothing is sent and no toast appears.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(spaceOwnerId) && !TextUtils.isEmpty(messageId)) {
			HashMap<String, String> params = new HashMap<String, String>();
			// user_id is the logged-in admin from the cookie, while other_user_id is the publisher
			// taken from the element.
			params.put("user_id", LoochaCookie.getLoochaUserId());
			params.put("other_user_id", userId);
			params.put("space_owner_id", spaceOwnerId);
			params.put("message_id", messageId);

			List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();

			// The hot flag travels as a separate send entity beside the params map; for example,
			// cancelHot true sends hot=0.
			ParamSendEntity hotParam = new ParamSendEntity();
			hotParam.setParaName("hot");
			hotParam.setContenBody(cancelHot ? "0" : "1");
			paramEntities.add(hotParam);
			ServerRequest.postAsync(ApiUrlConstants.setSpaceToHot(), params, paramEntities, BaseServerResponse.class,
					new ServerRequest.Callback<BaseServerResponse>() {

						@Override
						public void onResult(EntityWrapper<BaseServerResponse> wrapper) {

							Application application = LoochaApplication.getInstance();
							// The status code is read only on HTTP 200; 403 shows the not-admin
							// text and any other HTTP code shows a network error.
							if (wrapper.getHttpCode() == 200) {
								String status = wrapper.getStatusCode();
								if ("1".equals(status)) {
									ToastHelper.showToastWithDuration(application, R.string.fail_to_delete_space_message, Toast.LENGTH_SHORT,
											1);
								} else if ("2".equals(status)) {
									// msg_ownerid_mismatch
									ToastHelper.showToastWithDuration(application, R.string.msg_ownerid_mismatch, Toast.LENGTH_SHORT, 1);
								} else if ("448".equals(status)) {
									// user is not admin
									ToastHelper.showToastWithDuration(application, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
								} else if ("0".equals(status)) {
									ToastHelper.showToastWithDuration(application, R.string.operation_success, Toast.LENGTH_SHORT, 1);
									// Only status 0 clears the cached speak messages for this
									// message id; a status outside the five listed shows no toast
									// at all.
									ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(messageId);
								} else if ("85005".equals(status)) {
									ToastHelper.showToastWithDuration(application, R.string.str_error_85005, Toast.LENGTH_SHORT, 1);
								}
							} else if (wrapper.getHttpCode() == 403) {
								ToastHelper.showToastWithDuration(application, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
							} else {
								ToastHelper.showToast(application, com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}
}
