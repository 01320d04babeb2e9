/*
 * Shows an administrator dialog that applies one ban request to a user, optionally tied to the
 * message that triggered it, with a ban length and a list of reasons. handle() finds the target
 * user, message id and a numeric message type from the intent, then opens the dialog only when a
 * user was found. The spinner updates the hours field, and confirm collects the checked reasons
 * and calls submitForbid(). That method always posts to a single endpoint, sending forbidType as
 * "flag", and reports the server's answer as a toast.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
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
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForbidUserDialog extends ReasonDialogBase implements AdapterView.OnItemSelectedListener{
	View dialogView;
	Spinner timeSpinner;
	ArrayAdapter<String> timeAdapter;
	TextView timeTipView;
	LinearLayout reasonList2;
	private CacheUser user;
	private Context context;
	/**
	 * Defaults to "0", which handle() treats the same as an empty id and which is still sent as
	 * message_id.
	 */
	private String messageId = "0";
	/**
	 * Sent as "mType". It is 1 by default, 2 for message types "17" and "18", 3 for big-world
	 * types, and 0 when there is no usable message id.
	 */
	private int messageType = 1;
	long hours = 12;
	/**
	 * 3 and 1 select special tip texts; every other value uses the default post-ban wording. It is
	 * sent unchanged as "flag".
	 */
	private int forbidType;
	public ForbidUserDialog(int forbidType){
		this.forbidType = forbidType;
	}
	@Override
	public void handle(Intent intent, Context context, Object cache) {
		this.context = context;
		if(intent.hasExtra("cache_user")){
			user=(CacheUser) intent.getSerializableExtra("cache_user");
		}else if(intent.hasExtra("cache_element")){
			Serializable cacheElement=intent.getSerializableExtra("cache_element");
			// Any CacheSpaceBase subtype matches here, and the id comes from getMessage_id().
			if(cacheElement instanceof  CacheSpaceBase){
				user=((CacheSpaceBase)cacheElement).getPublisher().getCacheUser();
				messageId = ((CacheSpaceBase)cacheElement).getMessage_id();
			}else if(cacheElement instanceof CacheComment){
				user=((CacheComment)cacheElement).publisher.getCacheUser();
				messageId = ((CacheComment)cacheElement).comment_id;
			}else if(cacheElement instanceof CacheSpeakMessage){
				CacheSpeakMessage cache2 = (CacheSpeakMessage) cacheElement;
				// The speak-message case builds a fresh CacheUser with only userId filled in.
				user = new CacheUser();
				user.userId = cache2.userId;
				messageId = cache2.msgId;
			}
		}
		
		// An explicit "message_id" extra overrides the id taken from the cache element or the
		// user, even when it is null.
		if (intent.hasExtra("message_id")) {
			messageId = intent.getStringExtra("message_id");
		}
		if (intent.hasExtra("message_type")) {
			String type = intent.getStringExtra("message_type");
			// Compared as strings, so only exactly "17" or "18" give type 2. A type that matches
			// neither branch keeps the current value of 1.
			if (TextUtils.equals(type, String.valueOf(17))
					|| TextUtils.equals(type, String.valueOf(18))) {
				messageType = 2;
			} else if(LoochaNavigation.isBigWorldType(ConvertUtil.stringToInt(type))){
				messageType = 3; 
			}
		}
		// This runs last, so it overrides the type chosen above: a "17" message_type with no
		// message id still ends as 0.
		if (TextUtils.isEmpty(messageId) || TextUtils.equals("0", messageId)) {
			messageType = 0;
		}
		
		if(null != user){
			showDialog();
		}
	}
	private void showDialog(){
		dialogView = LayoutInflater.from(context).inflate(R.layout.layout_forbid_detail_dlg, null);
		timeTipView = (TextView)dialogView.findViewById(R.id.id_frobid_time_tip);
		reasonList2 = (LinearLayout)dialogView.findViewById(R.id.id_reason_list);
		String[] reasonArray = context.getResources().getStringArray(R.array.forbid_reason_array);
		addReasonItems(context,reasonArray,reasonList2);
		timeSpinner = (Spinner)dialogView.findViewById(R.id.id_forbid_spinner);
		
		timeTipView.setText(LoochaApplication.getInstance().getString(R.string.forbid_user_to_post));
		// The default text is set first and replaced only for forbidType 3 or 1.
		if(forbidType==3){
			timeTipView.setText(LoochaApplication.getInstance().getString(R.string.forbid_function));
		}else if(forbidType==1){
			timeTipView.setText(LoochaApplication.getInstance().getString(R.string.forbid_acount));
		}
		timeAdapter = new ArrayAdapter<String>(context,R.layout.layout_forbid_time_item,R.id.id_time_item);
		String[] timeArrays = context.getResources().getStringArray(R.array.forbid_time_array);
		if (timeArrays != null) {
			// Items are added with notifications off, then one notifyDataSetChanged() refreshes
			// the spinner.
			timeAdapter.setNotifyOnChange(false);
			for(String time:timeArrays){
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
				// When offline, the dialog is left open and nothing is sent.
				if(!NetworkUtils.isNetworkConnected(context)){
					ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later),Toast.LENGTH_SHORT);
					return;
				}
				StringBuffer sb=new StringBuffer();//举报原因。
				// Each row's tag is expected to hold its CheckBox, whose tag holds the reason
				// text. The result is comma-terminated, for example "a,b,".
				for(int i=0;i<reasonList2.getChildCount();i++){
					CheckBox checkBox=(CheckBox)reasonList2.getChildAt(i).getTag();
					if(checkBox.isChecked()){
						sb.append((String) checkBox.getTag());
						sb.append(",");
					}
				}
				String reason1 = sb.toString();
				if (TextUtils.isEmpty(reason1)) {
			        try {    
		                // This clears a field named mShowing declared on the superclass of the
		                // dialog's class. With a platform Dialog superclass, dismiss() then does
		                // nothing, so the dialog stays up for the user to pick a reason. A failed
		                // lookup only prints the stack trace.
		                Field field = dialog.getClass().getSuperclass().getDeclaredField(    
		                        "mShowing" );    
		                field.setAccessible(true ); 
		                field.set(dialog, false );  
		                dialog.dismiss();
		            } catch (Exception e) {    
		                e.printStackTrace();    
		            }
					ToastHelper.showTextToastWithDuration(context,
							context.getString(R.string.choose_complain_reason),Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
				} else {
					// The request goes out before the flag is set to true, and dismiss() then
					// actually closes the dialog.
					submitForbid(reason1,hours);
					 try {    
			                Field field = dialog.getClass().getSuperclass().getDeclaredField(    
			                        "mShowing" );    
			                field.setAccessible(true ); 
			                field.set(dialog, true );  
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
	                // The flag is forced back to true so cancel closes the dialog even after an
	                // empty confirm cleared it.
	                Field field = dialog.getClass().getSuperclass().getDeclaredField(    
	                        "mShowing" );    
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
	protected void submitForbid(final String reason, long hours) {
		if (user != null) {
			// Hours are converted to milliseconds; the default 12 gives 43,200,000 and 24 * 7
			// gives 604,800,000. The long hours keeps larger values from overflowing.
			long millis = (60*60*1000) * hours;
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("user_id", LoochaCookie.getLoochaUserId());
			urlParams.put("other_user_id", user.userId);
			urlParams.put("message_id", messageId);
			List<ParamEntity> postParams = new ArrayList<ParamEntity>();
			// All four parameters share one try, so an HttpRequestStatusException skips the rest
			// and the request is still sent with those added so far.
			try {
				ParamEntity reasonPE = new ParamSendEntity();
				reasonPE.setParaName("reason");
				reasonPE.setContenBody(reason);
				postParams.add(reasonPE);

				ParamEntity mTypePE = new ParamSendEntity();
				mTypePE.setParaName("mType");
				mTypePE.setContenBody(String.valueOf(messageType));
				postParams.add(mTypePE);

				ParamEntity flagPE = new ParamSendEntity();
				flagPE.setParaName("flag");
				flagPE.setContenBody(String.valueOf(forbidType));
				postParams.add(flagPE);
				
				ParamEntity timePE = new ParamSendEntity();
				timePE.setParaName("time");
				timePE.setContenBody(String.valueOf(millis));
				postParams.add(timePE);
			} catch (HttpRequestStatusException ex1) {
			}
			ServerRequest.postAsync(ApiUrlConstants.adminForbidAll(),urlParams, postParams,BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
						@Override
						public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
							// The application context is used for the toast, so it does not depend
							// on the dialog's context when the asynchronous answer arrives.
							Application app =LoochaApplication.getInstance();
							// With HTTP 200, status codes other than those listed give no toast. A
							// 403 is reported as missing admin rights, and any other HTTP code as
							// a network error.
							if (wrapper.getHttpCode() == 200) {
								if ("1".equals(wrapper.getStatusCode())) {
									ToastHelper.showToastWithDuration(app,R.string.operation_fail, 
											Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
								} else if ("450".equals(wrapper.getStatusCode())) {//User not exist or deleted.
									ToastHelper.showToastWithDuration(app,R.string.user_not_exist_or_deleted,
											Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}else if ("448".equals(wrapper.getStatusCode())) {//操作者不是管理员。
									ToastHelper.showToastWithDuration(app,R.string.user_is_not_admin,
											Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}else if ("0".equals(wrapper.getStatusCode())) {
									ToastHelper.showToastWithDuration(app, R.string.operation_success,
											Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}else if ("449".equals(wrapper.getStatusCode())) {//user post is already disallow.该用户已被禁言。
									ToastHelper.showToastWithDuration(app,R.string.user_post_is_already_disallowed, 
											Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}else if("6".equals(wrapper.getStatusCode())){//not exist or deleted.该帖子不存在或已删除。
									ToastHelper.showToastWithDuration(app,R.string.not_exist_or_deleted,
											Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
								}
							} else if (wrapper.getHttpCode() == 403) {// 用户没有该权限。
								ToastHelper.showToastWithDuration(app, R.string.user_is_not_admin,
										Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
							} else {
								ToastHelper.showToast(app,com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// The index into forbid_time_array maps to 12, 24, 48, 168 or 720 hours. Positions outside
		// 0 to 4 keep the last value.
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
