/*
 * Gives admins two actions on a live video room, chosen by the constructor's operation type: 1
 * opens a preview dialog and 0 asks for confirmation before deleting the anchor's room. handle
 * reads the room from the intent and routes to the preview or to the confirm dialog. onConfirm
 * posts the request for its type and hands the reply, with the room id, to the static
 * handleResult, which shows a toast. A successful delete posts a MessageEvent carrying the room id
 * on the default EventBus. The preview dialog is held in a static field so handleResult can
 * dismiss it.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.GifPreviewView;
import com.teltano.loochadroid.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 预览，删除
 */
public class RoomOperationAction extends ReasonDialogBase {
	private VideoRoomElement room;
	/**
	 * Stays -1 only if no constructor value is given; for values other than 0 and 1, handle shows
	 * nothing and handleResult matches no case.
	 */
	private int operationType = -1;
	/**
	 * Static so the static handleResult can reach it; each new preview replaces the previous one.
	 */
	static CustomDialog dialog;
	public RoomOperationAction(int operationType) {
		this.operationType = operationType;
	}

	@Override
	public void handle(Intent intent, Context context, Object targetView) {

		// A failed cast leaves room null and no dialog appears, while a missing extra keeps
		// whatever an earlier call stored.
		if (intent.hasExtra("cache_element") && intent.hasExtra("cache_element")) {
			try {
				room = (VideoRoomElement) intent.getSerializableExtra("cache_element");
			} catch (Exception e) {
				room = null;
			}
		}
		if (room != null ) {// 预览
			if(operationType == 1) {
				showPreview(context, room.userId, String.valueOf(room.roomId));
			}else if(operationType == 0) {
				showDialog(context, R.string.admin_operations, R.string.str_delete_anchor_romm_tip, com.teltano.loochadroid.vr.R.string.string_campus_confirm, R.string.string_campus_cancel);
			}
		}

	}
	
	
	/**
	 * 预览房间操作   
	 */
	public void showPreview(Context context, String uId, String roomId) {
		GifPreviewView view = new GifPreviewView(context);// creating the view
		view.getPresenter().onStart();
		view.getPresenter().onResume();
		view.submit(uId, roomId);
		dialog = new CustomDialog.Builder(context).setCustomView(view).build();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
	}
	
	/**
	 * 删除或关闭主播房间
	 */
	@Override
	protected void onConfirm() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		// other_id is the room owner's user id; only type 1 adds room_id as well.
		params.put("other_id", room.userId);
		switch(operationType) {
			case 0:// delete
				ServerRequest.postAsync(ApiUrlConstants.adminCampusVideo, params, null, BaseServerResponse.class,
						new ServerRequest.Callback<BaseServerResponse>() {
							@Override
							public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
								// The numeric room id is turned into a string so that handleResult
								// can put it in the MessageEvent.
								handleResult(wrapper.getHttpCode(), wrapper.getStatusCode(), operationType, String.valueOf(room.roomId));
							}
						});
				break;
			case 1:// 预览
				params.put("room_id", String.valueOf(room.roomId));
				ServerRequest.postAsync(ApiUrlConstants.adminCampusVideoRoom, params, null, BaseServerResponse.class,
						new ServerRequest.Callback<BaseServerResponse>() {
							@Override
							public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
								handleResult(wrapper.getHttpCode(), wrapper.getStatusCode(), operationType, String.valueOf(room.roomId));
							}
						});
				break;
		}
		
	}
	
	public static void handleResult(int httpCode, String status, int type, String roomId) {
		Application application = LoochaApplication.getInstance();

		// httpCode is never read here. For type 0, status "0" shows delete success and posts the
		// event, and anything else, null included, shows delete failure. Type 1 first closes the
		// stored preview, then "0" shows success, 93013 the not-live text, and anything else
		// failure.
		switch (type) {
			case 0:
				if (TextUtils.equals(status, "0")) {
					ToastHelper.showToast(application, R.string.delete_success, Toast.LENGTH_SHORT);
					EventBus.getDefault().post(new MessageEvent(roomId));
				} else {
					ToastHelper.showToast(application, R.string.delete_fail, Toast.LENGTH_SHORT);
				}
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				if (TextUtils.equals(status, "0")) {// success
					ToastHelper.showToast(application, R.string.operation_success, Toast.LENGTH_SHORT);
				} else if (TextUtils.equals(status, String.valueOf(93013))) {// 房间未在直播
					ToastHelper.showToast(application, R.string.str_room_not_living, Toast.LENGTH_SHORT);
				} else {
					ToastHelper.showToast(application, R.string.operation_fail, Toast.LENGTH_SHORT);
				}
				break;
		}
	}
}
