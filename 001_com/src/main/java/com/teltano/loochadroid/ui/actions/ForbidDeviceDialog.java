/*
 * Shows an administrator dialog for banning the author of a user, post or comment from posting, or
 * for banning their device, and sends the chosen ban to the server. handle() resolves the target
 * user and, for posts and comments, the message id and type, then builds the dialog only if a user
 * was found. The spinner keeps the ban length in hours, the checkbox list gives the reasons, and
 * the confirm button passes both to submitForbid(). submitForbid() picks one of three endpoints
 * and turns the server's answer into a toast.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForbidDeviceDialog extends ReasonDialogBase implements
		AdapterView.OnItemSelectedListener {
	View dialogView;
	Spinner timeSpinner;
	ArrayAdapter<String> timeAdapter;
	TextView timeTipView;		
	LinearLayout reasonList3;
	private CacheUser user;
	private Context context;
	private String messageId;
	private String mType;
	/**
	 * Only the value 1 changes behaviour: it switches the tip text to the device wording and, on
	 * the non-message path, the endpoint to device deletion. On the message path it is sent as
	 * "flag".
	 */
	private int forbidType = 0;
	/**
	 * Starts at 12 to match spinner position 0 and is replaced by onItemSelected(); confirm reads
	 * it when the button is pressed.
	 */
	long hours = 12;

	public ForbidDeviceDialog(int forbidType) {
		this.forbidType = forbidType;
	}

	@Override
	public void handle(Intent intent, Context context, Object cache) {
		this.context = context;
		// A "cache_user" extra takes precedence, and in that case messageId and mType stay null.
		if (intent.hasExtra("cache_user")) {
			user = (CacheUser) intent.getSerializableExtra("cache_user");
		} else if (intent.hasExtra("cache_element")) {
			Serializable cacheElement = intent.getSerializableExtra("cache_element");
			// The "type" extra defaults to 1, so mType is "1" when the extra is absent.
			mType = String.valueOf(intent.getIntExtra("type", 1));
			if (cacheElement instanceof CacheThemeDetail) {
				// The user object comes from the publisher, but its userId is then replaced with
				// the publisher's publisher_id.
				user = ((CacheSpaceBase) cacheElement).getPublisher().getCacheUser();
				user.userId = ((CacheThemeDetail) cacheElement).getPublisher().publisher_id;
				messageId = ((CacheThemeDetail) cacheElement).getMessage_id();
			} else if (cacheElement instanceof CacheComment) {
				user = ((CacheComment) cacheElement).publisher.getCacheUser();
				messageId = ((CacheComment) cacheElement).comment_id;
			}
		}
		// Any other element type leaves user null, and then no dialog is shown.
		if (null != user) {
			showDialog();
		}
	}

	private void showDialog() {
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.layout_forbid_detail_dlg, null);
		timeTipView = (TextView) dialogView.findViewById(R.id.id_frobid_time_tip);
		reasonList3 = (LinearLayout) dialogView.findViewById(R.id.id_reason_list);
		String[] reasonArray = context.getResources().getStringArray(R.array.forbid_reason_array);
		addReasonItems(context, reasonArray, reasonList3);
		timeSpinner = (Spinner) dialogView.findViewById(R.id.id_forbid_spinner);
		
		timeTipView.setText(LoochaApplication.getInstance().getString(R.string.forbid_user_to_post));
		if(forbidType==1){
			timeTipView.setText(LoochaApplication.getInstance().getString(R.string.forbid_device_to_post));
		}
		timeAdapter = new ArrayAdapter<String>(context,R.layout.layout_forbid_time_item,R.id.id_time_item);
		String[] timeArrays = context.getResources().getStringArray(R.array.forbid_time_array);
		if (timeArrays != null) {
			// Notifications stay off while the items are added one by one, and a single
			// notifyDataSetChanged() follows at the end.
			timeAdapter.setNotifyOnChange(false);
			for (String time : timeArrays) {
				timeAdapter.add(time);
			}
			timeAdapter.setNotifyOnChange(true);
			timeAdapter.notifyDataSetChanged();
		}
		timeSpinner.setAdapter(timeAdapter);
		timeSpinner.setOnItemSelectedListener(this);
		CustomDialog alertDialog =new CustomDialog.Builder(context).setCustomView(dialogView)
		.setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a network connection the method returns before the reasons are read or
				// the dialog's flag is touched.
				if(!com.teltano.loochadroid.utils.NetworkUtils.isNetworkConnected(context)){
					ToastHelper.showTextToast(context,context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
					return;
				}
				StringBuffer sb=new StringBuffer();
				// The reasons are joined with a trailing comma; checking two boxes tagged "a" and
				// "b" gives "a,b,".
				for(int i=0;i<reasonList3.getChildCount();i++){
					// The loop expects each row's tag to be a CheckBox, and each CheckBox's own
					// tag to be its reason String.
					CheckBox checkBox=(CheckBox)reasonList3.getChildAt(i).getTag();
					if(checkBox.isChecked()){
						sb.append((String) checkBox.getTag());
						sb.append(",");
					}
				}
				String reason1 = sb.toString();
				if (TextUtils.isEmpty(reason1)) {
					try {    
						// This looks up a field named mShowing on the superclass of the dialog's
						// class. If that class is the platform Dialog, clearing the flag makes
						// dismiss() treat the dialog as not shown, so it stays open while the
						// toast asks for a reason. If the lookup fails, the stack trace is printed
						// and dismiss() is skipped.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true); 
						field.set(dialog, false);  
						dialog.dismiss();
					} catch (Exception e) {    
					e.printStackTrace();    
					}
					ToastHelper.showTextToastWithDuration(context,
							context.getString(R.string.choose_complain_reason),Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
				} else {
					// The request is started first. Setting the flag back to true lets dismiss()
					// close the dialog.
					submitForbid(reason1,hours);
					try {    
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");    
						field.setAccessible(true); 
						field.set(dialog, true);  
						dialog.dismiss();
					} catch (Exception e) {    
						e.printStackTrace();    
					}
				}
			}
		}).setNegativeButtonRes(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {    
					// The flag is restored to true before dismiss(), because an earlier empty
					// confirm may have left it false.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");    
					field.setAccessible(true ); 
					field.set(dialog, true );  
					dialog.dismiss();
				} catch (Exception e) {    
				e.printStackTrace();    
				}
			}
		}).build();
		alertDialog.show();
	}

	protected void submitForbid(String strSel, long hours) {
		if (user != null) {
			final Context app =LoochaApplication.getInstance();
			final String reason = strSel;
			// The int constant 3,600,000 is widened to long by hours; for position 4 that gives
			// 720 × 3,600,000 = 2,592,000,000 ms, which is past the int range.
			long millis = (60 * 60 * 1000) * hours;
			long time = millis;
			try {
				 HashMap<String, String> urlParams = new HashMap<String, String>();
				 urlParams.put("user_id", LoochaCookie.getLoochaUserId());
				 urlParams.put("other_user_id", user.userId);
				 List<ParamEntity> postParams = new ArrayList<ParamEntity>();
				 try {
					// Each parameter has its own try, so an HttpRequestStatusException drops only
					// that parameter and the request is still sent.
					ParamEntity timePE = new ParamSendEntity();
				 	timePE.setParaName("time");
				 	timePE.setContenBody(Long.toString(time));
				 	postParams.add(timePE);
				 } catch (HttpRequestStatusException ex) {
				 }
				 try {
					 ParamEntity reasonPE = new ParamSendEntity();
					 reasonPE.setParaName("reason");
					 reasonPE.setContenBody(reason);
					 postParams.add(reasonPE);
				 } catch (HttpRequestStatusException ex) {
				 }
				 UrlConstant url = null;
					// A message id, or a user id of "0", selects the silence endpoint, and only
					// that endpoint also gets messageId, flag and mType. Otherwise the user-post
					// ban is used, or device deletion when forbidType is 1.
					if (TextUtils.equals(user.userId, "0") || !TextUtils.isEmpty(messageId)) {
						urlParams.put("messageId", messageId);
						try {

							ParamEntity forbidFlagPE = new ParamSendEntity();
							forbidFlagPE.setParaName("flag");
							forbidFlagPE.setContenBody(String.valueOf(forbidType));
							postParams.add(forbidFlagPE);
						} catch (HttpRequestStatusException ex) {
						}
						try {
							ParamEntity mTypePE = new ParamSendEntity();
							mTypePE.setParaName("mType");
							mTypePE.setContenBody(mType);
							postParams.add(mTypePE);
						} catch (HttpRequestStatusException ex) {
						}
						url = ApiUrlConstants.adminDisallowSilenceUser();
					} else {
						url = ApiUrlConstants.adminDisallowUserToPost();
						if(forbidType==1){
							url = ApiUrlConstants.adminDeleteDevice();
						}
					}
				ServerRequest.postAsync(url, urlParams, postParams,BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
					@Override
					public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
						// On HTTP 200 only the status codes listed here give a toast, and any
						// other status code ends silently. A 403 is reported as not being an
						// admin, and every other HTTP code as a network error.
						if (wrapper.getHttpCode() == 200) {
							if ("1".equals(wrapper.getStatusCode())) {
								ToastHelper.showToastWithDuration(app,R.string.fail_to_disallow_user_to_post, 
										Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
							}else if ("449".equals(wrapper.getStatusCode())) {// user post is already disallow.该用户已被禁言。
								ToastHelper.showToastWithDuration(app,R.string.user_post_is_already_disallowed,
												Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
							}else if ("448".equals(wrapper.getStatusCode())) {// 操作者不是管理员。
								ToastHelper.showToastWithDuration(app,R.string.user_is_not_admin,
												Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
							}else if ("0".equals(wrapper.getStatusCode())) {
								ToastHelper.showToastWithDuration(app,R.string.operation_success,
												Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
							} else if ("6".equals(wrapper.getStatusCode())) {// not exist or deleted.该帖子不存在或已删除。
								ToastHelper.showToastWithDuration(app, R.string.not_exist_or_deleted,
												Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
							}
						} else if (wrapper.getHttpCode() == 403) {// 用户没有该权限。
							ToastHelper.showToastWithDuration(app,R.string.user_is_not_admin,Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
						} else {
							ToastHelper.showToast(app,com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
						}
					}
				});
			} catch (NumberFormatException e) {
				ToastHelper.showToastWithDuration(app,R.string.pls_input_number,Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Positions 0 to 4 map to 12, 24, 48, 168 and 720 hours. Any other position leaves the
		// previous value.
		switch (position) {
		case 0:
			hours = 12;
			break;
		case 1:
			hours = 24;
			break;
		case 2:
			hours = 48;
			break;
		case 3:
			hours = 24 * 7;
			break;
		case 4:
			hours = 24 * 30;
			break;
		default:
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
