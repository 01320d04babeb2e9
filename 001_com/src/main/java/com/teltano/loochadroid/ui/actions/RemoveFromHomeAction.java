/*
 * Removes a space post from the home feed as an admin action that needs a reason. handle stores
 * the cached space element from the intent and calls the base class's showHandleDetailDialog with
 * the remove-from-home title. onReasonsSelected then posts the publisher, owner and message ids, a
 * flag of 1 and the chosen reason to the admin delete endpoint. The reply becomes a toast, and on
 * success the local cached space message is deleted as well.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveFromHomeAction extends ReasonDialogBase {

	/**
	 * Set by handle and read both by onReasonsSelected and by the response callback; it stays null
	 * until handle sees a cache_element extra.
	 */
	CacheSpaceBase mCacheSpaceBase;
	@Override
	public void handle(Intent intent, Context context, Object targetView) {
		if(intent.hasExtra("cache_element")){
			mCacheSpaceBase = (CacheSpaceBase)intent.getSerializableExtra("cache_element");
				// The title passed to the reason dialog is the remove-from-home menu string.
				showHandleDetailDialog(context,context.getString(R.string.menu_remove_space_from_home));

		}
	}
	@Override
	protected void onReasonsSelected(String reason) {
		// Without a stored element the reason is dropped and no request goes out.
		if(mCacheSpaceBase != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaCookie.getLoochaUserId());
			// user_id is the acting admin, other_user_id the publisher of the space post.
			params.put("other_user_id", mCacheSpaceBase.getPublisher().publisher_id);
			params.put("space_owner_id", (mCacheSpaceBase.getOwner_id()));
			params.put("message_id", mCacheSpaceBase.getMessage_id());
			
			List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
			try{
				// flag is always "1" here; it and the reason travel as send entities beside the
				// params map.
				ParamEntity flagParam = new ParamSendEntity();
				flagParam.setParaName("flag");
				flagParam.setContenBody("1");
				paramEntities.add(flagParam);
			}catch(HttpRequestStatusException e){
			}
			
			
			try{
				ParamEntity reasonParam = new ParamSendEntity();
				reasonParam.setParaName("reason");
				// The reason text is sent exactly as the base class delivers it.
				reasonParam.setContenBody(reason);
				paramEntities.add(reasonParam);
			}catch(HttpRequestStatusException e){
			}
			
			ServerRequest.postAsync(ApiUrlConstants.adminDeleteMessage(), params, paramEntities, BaseServerResponse.class,
                    new ServerRequest.Callback<BaseServerResponse>() {

                        @Override
                        public void onResult(EntityWrapper<BaseServerResponse> wrapper) {

                            Application application = LoochaApplication.getInstance();
                            // The status code is read only on HTTP 200; 403 shows the not-admin
                            // text and any other code a network error.
                            if (wrapper.getHttpCode() == 200) {
                                String status = wrapper.getStatusCode();
                                if ("1".equals(status)) {
                                    ToastHelper.showToastWithDuration(application, R.string.fail_to_delete_space_message, Toast.LENGTH_SHORT, 1);
                                } else if ("2".equals(status)) {
                                    // msg_ownerid_mismatch
                                    ToastHelper.showToastWithDuration(application, R.string.msg_ownerid_mismatch, Toast.LENGTH_SHORT, 1);
                                } else if ("448".equals(status)) {
                                    // user is not admin
                                    ToastHelper.showToastWithDuration(application, R.string.user_is_not_admin, Toast.LENGTH_SHORT, 1);
                                } else if ("0".equals(status)) {
                                    ToastHelper.showToastWithDuration(application, R.string.operation_success, Toast.LENGTH_SHORT, 1);
                                    // Only status 0 deletes the cached space message,
                                    // asynchronously, by message id.
                                    ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).deleteByIdAsync(mCacheSpaceBase.getMessage_id());
                                }
                                // The speak-message cache for this id is cleared after every HTTP
                                // 200 reply, whatever the status, but not after 403 or other
                                // codes.
                                ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(mCacheSpaceBase.getMessage_id());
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
