/*
 * Marks a posted message as hot, or removes that mark. prepareDialog takes the publisher, space
 * owner and message ids from the "cache_element" extra, which may be either a CacheSpaceBase or a
 * CacheSpeakMessage. It then reads the "cancel_hot" flag and shows a confirmation dialog whose
 * text depends on that flag. sendRequest sends the ids plus a "hot" body parameter of "1" or "0"
 * to the set-hot URL. Its callback maps HTTP and server status codes to broadcast messages and, on
 * success, clears cached speak messages for the id.
 */
package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description	推荐热门动态,取消热门
 */
public class HotMessageAction extends BaseAction {
	/**
	 * Whichever extra type arrived is kept here; the request itself uses only the three ids below.
	 */
	private CacheSpaceBase space;
	private CacheSpeakMessage speakMessage;
	private String userId;
	private String spaceOwnerId;
	private String messageId;
	/**
	 * Read from the "cancel_hot" extra; false, also the default when the extra is absent, means
	 * recommend, and true means remove.
	 */
	private boolean cancelHot = false;

	public HotMessageAction() {
	}
	
	@Override
	public void prepareDialog(Intent intent, Context context, Object objectExtra) {
		// Without the extra nothing is read and no dialog is shown.
		if (intent.hasExtra("cache_element")) {
			//Some action need read content from extras ...
			Serializable cache_element = intent.getSerializableExtra("cache_element");
			// Both branches fill the same three ids, so sendRequest doesn't need to know which
			// type arrived; any other type leaves the ids as they were.
			if (cache_element instanceof CacheSpaceBase) {
				space = (CacheSpaceBase) cache_element;
				userId = space.getPublisher().publisher_id;
				spaceOwnerId = space.getOwner_id();
				messageId = space.getMessage_id();
			} else if (cache_element instanceof CacheSpeakMessage) {
				speakMessage = (CacheSpeakMessage) cache_element;
				userId = speakMessage.userId;
				spaceOwnerId = speakMessage.getSpaceOwnerId();
				messageId = speakMessage.getMessageId();
			}
			cancelHot = intent.getBooleanExtra("cancel_hot", false);
			showConfirmDialog(context, R.string.admin_operations, cancelHot ? R.string.sure_to_set_theme_essence_remove : R.string
					.sure_to_recommend_to_hot,
					com.teltano.loochashareutil.R.string.string_campus_confirm,
					R.string.string_campus_cancel);
		}
	}

	@Override
	protected void sendRequest() {
		// All three ids must be non-empty; otherwise no request is made and the user sees no
		// message.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(spaceOwnerId) && !TextUtils.isEmpty(messageId)) {

			HashMap<String, String> parameters = new HashMap<String, String>();

			parameters.put("user_id", LoochaCookie.getLoochaUserId());
			// other_user_id is the message's publisher, while user_id is the logged-in admin.
			parameters.put("other_user_id", userId);
			parameters.put("space_owner_id", spaceOwnerId);
			parameters.put("message_id", messageId);


			List<ParamEntity> httpParams = new ArrayList<ParamEntity>();
			ParamSendEntity wrapperSpaceHot = new ParamSendEntity();
			wrapperSpaceHot.setParaName("hot");
			// cancelHot true sends "0" to clear the hot mark; false sends "1" to set it.
			wrapperSpaceHot.setContenBody(cancelHot ? "0" : "1");
			httpParams.add(wrapperSpaceHot);

			HttpRequests.execute2(ServerUrls.getSetSpaceToHotUrl(), parameters, httpParams,
					BaseServerResponse.class,
					new HttpRequests.ResponseCallback<BaseServerResponse>() {
						@Override
						public void onResult(EntityWrapper<BaseServerResponse> entityWrapper) {
							Context loochaApplication = LoochaApplication.getInstance();
							// Server status codes are read only on HTTP 200. HTTP 403 is shown as
							// not admin and any other HTTP code as a network error. A 200 reply
							// with a status not listed here shows nothing.
							if (entityWrapper.getHttpCode() == 200) {
								LogUtil.log(tag, "status code: ", entityWrapper.getStatusCode());
								if ("1".equals(entityWrapper.getStatusCode())) {
									BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.fail_to_delete_space_message, 0, 1);
								} else if ("2".equals(entityWrapper.getStatusCode())) {
									BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.msg_ownerid_mismatch, 0, 1);
								} else if ("448".equals(entityWrapper.getStatusCode())) {
									BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.user_is_not_admin, 0, 1);
								} else if ("0".equals(entityWrapper.getStatusCode())) {
									BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.operation_success, 0, 1);
									// Cached speak messages for this id are cleared only on status
									// "0".
									ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(messageId);
								}else if ("85005".equals(entityWrapper.getStatusCode())) {
									BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.str_error_85005, 0, 1);
								}
							} else if(entityWrapper.getHttpCode()==403){
								BroadcastScheduler.sendDelayedResourceWithExtra(loochaApplication, R.string.user_is_not_admin, 0, 1);
							} else {
								BroadcastScheduler.sendDelayedResource(loochaApplication, R.string.network_error_try_later,0);
							}

						}
					});
		}
	}
}
