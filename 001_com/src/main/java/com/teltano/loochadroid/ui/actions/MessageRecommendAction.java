/*
 * Runs one admin recommendation operation on a speak message, chosen by the int given to the
 * constructor. handle fills the message id and type from the intent, then shows a confirm dialog
 * for every operation except 2, which calls onConfirm at once. onConfirm posts to the endpoint for
 * that operation or, for 2, starts the tag selector for a result. Each server reply goes through
 * the static handleResult, which maps the HTTP and status codes to a toast.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.appui.ActSelectTagForEditor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.HashMap;

public class MessageRecommendAction extends ReasonDialogBase {
	/**
	 * Fixed for the life of the instance; handle, onConfirm and handleResult all branch on it.
	 */
	int operation; // 0 remove, 1 add, 2 change, 3 heavy stick, 4 recommend home
	CacheSpeakMessage message;
	private String messageId;
	private String messageType;
	/**
	 * Kept from handle because onConfirm casts it to Activity to start the tag selector in
	 * operation 2.
	 */
	private Context context;

	public MessageRecommendAction(int ope) {
		this.operation = ope;
	}

	@Override
	public void handle(Intent intent, Context currentContext, Object targetView) {
		context = currentContext;
		// A missing or mistyped extra leaves message null, and the ids then come from
		// plain extras.
		message = null;
		if (intent.hasExtra("cache_element") && intent.hasExtra("cache_element")) {
			try {
				message = (CacheSpeakMessage) intent.getSerializableExtra("cache_element");
			} catch (Exception e) {
				message = null;
			}
		}

		if (message != null) {
			messageId = message.getMessageId();
			// With a cached message the type is sent as "1", not read from the message.
			messageType = String.valueOf(1);
		} else {
			messageId = intent.getStringExtra("message_id");
			messageType = intent.getStringExtra("type");
		}
		// Operation 2 skips the dialog; any value other than 0, 1 and 4, including 3, shows the
		// heavy-stick prompt.
		if (operation != 2) {
			showDialog(context, R.string.admin_operations, operation == 0 ? R.string.sure_to_recommend_remove : operation == 1 ? R.string.sure_to_recommend_add : (operation == 4 ? R.string.sure_to_recommend_home : R.string.sure_to_heavy_stick), com.teltano.loochadroid.vr.R.string.string_campus_confirm, R.string.string_campus_cancel);
		} else {
			onConfirm();
		}
	}

	@Override
	protected void onConfirm() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// other_user_id is sent as "0" for every operation.
		params.put("other_user_id", String.valueOf(0));
		// Values stored by handle take priority; the message getters serve only when a field is
		// null.
		params.put("message_id", messageId != null ? messageId : (message != null ? message.getMessageId() : null));
		params.put("type", messageType != null ? messageType : String.valueOf(message != null ? message.getType() : null));
		switch (operation) {
		case 0:
			ServerRequest.postAsync(ApiUrlConstants.adminRecommendRemove(), params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
				public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
					handleResult(wrapper.getHttpCode(), wrapper.getStatusCode(), operation);
				}
			});
			break;
		case 1:
			ServerRequest.postAsync(ApiUrlConstants.adminRecommendAdd(), params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
				public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
					handleResult(wrapper.getHttpCode(), wrapper.getStatusCode(), operation);
				}
			});
			break;
		case 2: {
			// Only the message id goes to the tag selector, and 84 is the request code that the
			// caller's result handling has to match.
			Intent intent = new Intent(context, ActSelectTagForEditor.class);
			intent.putExtra("message_id", messageId);
			CampusActivityManager.launchIntentForResult((Activity) context, intent, 84);
			break;
		}
		case 3: {
			// Heavy stick and recommend-home also send the classify id, which comes from the
			// cached message rather than from plain extras.
			params.put("classify_id", message.getClassifyId());
			ServerRequest.postAsync(ApiUrlConstants.adminHeavyStick(), params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
				public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
					handleResult(wrapper.getHttpCode(), wrapper.getStatusCode(), operation);
					// After status 0 the toast is already shown; the message is then restored by
					// id and type when both are known, and its cached speak messages are cleared.
					if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
						if (messageId != null && messageType != null) {
							ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageId, messageType);
						}
						ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(messageId);
					}
				}
			});
			break;
		}
		case 4: {
			params.put("classify_id", message.getClassifyId());
			ServerRequest.postAsync(ApiUrlConstants.adminRecommendHome(), params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
				public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
					handleResult(wrapper.getHttpCode(), wrapper.getStatusCode(), operation);
				}
			});
			break;
		}
		}
	}

	/**
	 * Public and static, so it needs no instance; type is the operation number. Example: HTTP 200
	 * with status "1" shows the delete-fail text for type 3, the generic failure for types 1 and
	 * 2, and nothing for 0 or 4.
	 */
	public static void handleResult(int httpCode, String status, int type) {

		Application application = LoochaApplication.getInstance();
		if (httpCode == 200) {
			if (TextUtils.equals(status, String.valueOf(0))) {// 操作成功
				// Nothing in this class passes type 2 here, because onConfirm for operation 2
				// makes no request.
				if (type == 2) {// change
					ToastHelper.showToastWithDuration(application, R.string.str_change_type_success, Toast.LENGTH_SHORT, 1);
				} else {
					ToastHelper.showToastWithDuration(application, R.string.operation_success, Toast.LENGTH_SHORT, 1);
				}
			} else if (TextUtils.equals(status, String.valueOf(1))) {// 操作失败
				if (type == 3) {// 置顶删除失败
					ToastHelper.showToastWithDuration(application, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
				} else if (type == 2 || type == 1) {
					ToastHelper.showToastWithDuration(application, R.string.operation_fail, Toast.LENGTH_SHORT, 1);
				}
			} else if (TextUtils.equals(status, String.valueOf(448))) {// user is not admin
				ToastHelper.showToastWithDuration(application, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(2))) {// 消息不存在
				ToastHelper.showToastWithDuration(application, R.string.str_message_no_exists, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(6))) {
				ToastHelper.showToastWithDuration(application, R.string.str_error_6, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(85003))) {
				ToastHelper.showToastWithDuration(application, R.string.str_error_85003, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(85004))) {
				ToastHelper.showToastWithDuration(application, R.string.str_error_85004, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(85005))) {
				ToastHelper.showToastWithDuration(application, R.string.str_error_85005, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(85006))) {
				ToastHelper.showToastWithDuration(application, R.string.str_error_85006, Toast.LENGTH_SHORT, 1);
			} else if (TextUtils.equals(status, String.valueOf(85008))) {
				ToastHelper.showToastWithDuration(application, R.string.str_error_85008, Toast.LENGTH_SHORT, 1);
			}
		} else if (httpCode == 403) {
			ToastHelper.showToastWithDuration(application, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
		} else {
			ToastHelper.showToast(application, com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
		}
	}
}
