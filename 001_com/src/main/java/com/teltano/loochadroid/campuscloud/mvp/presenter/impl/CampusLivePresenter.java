/*
 * Sends two admin requests tied to a room and another user, both posted asynchronously with the
 * logged-in user's id. submit creates a campus video GIF and passes the returned photo info to the
 * view. submitWithExtra updates that GIF with a file id. Failed creations, and every non-null
 * update result, are passed to RoomOperationAction.handleResult with the room id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PairInputPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PhotoResultView;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.CampusLiveResponse;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.actions.RoomOperationAction;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.HashMap;

public class CampusLivePresenter extends BasePresenter2<PhotoResultView> implements PairInputPresenter<PhotoResultView>{

	@Override
	public void submit(final String otherId, final String roomId) {
		HashMap<String ,String> params = new HashMap<String, String>();
		params.put("user_id",LoochaCookie.getLoochaUserId());
		params.put("other_id",otherId);
		params.put("room_id",roomId);
		ServerRequest.postAsync(ApiUrlConstants.adminCampusVideoGifCreate, params, null, CampusLiveResponse.class, new ServerRequest.Callback<CampusLiveResponse>() {
			@Override
			public void onResult(EntityWrapper<CampusLiveResponse> resultWrapper) {
				if (resultWrapper != null){
					// Only status code "0" counts as success; the view is updated only when both
					// the entity and its photoSimpleInfo are non-null, otherwise nothing happens.
					if (TextUtils.equals(resultWrapper.getStatusCode(),"0")){
						CampusLiveResponse res = resultWrapper.getEntity();
						if (res != null && res.photoSimpleInfo != null){
							getView().setResult(res.photoSimpleInfo);
						}
					}else {
						// Any other status, together with the HTTP code, goes to the shared room
						// result handler; a null wrapper is ignored.
						RoomOperationAction.handleResult(resultWrapper.getHttpCode(),resultWrapper.getStatusCode(), 1, roomId);
					}
				}
			}
		});
	}

	@Override
	public void submitWithExtra(final String otherId,final String roomId, String extra) {
		HashMap<String ,String> params = new HashMap<String, String>();
		params.put("user_id",LoochaCookie.getLoochaUserId());
		params.put("other_id",otherId);
		params.put("room_id",roomId);
		// The caller's extra value is sent as the file_id of the GIF to update.
		params.put("file_id",extra);
		ServerRequest.postAsync(ApiUrlConstants.adminCampusVideoGifUpdate, params, null, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
			@Override
			public void onResult(EntityWrapper<BaseServerResponse> resultWrapper) {
				if (resultWrapper != null) {
					// The update result is handed to the handler whether it succeeded or failed,
					// so that handler decides what feedback to show.
					RoomOperationAction.handleResult(resultWrapper.getHttpCode(),resultWrapper.getStatusCode(), 1, roomId);
				}
			}
		});
	}
}
