package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCountService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Reward;
import com.teltano.loochadroid.model.server.ScissorsInfo;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampusActivityProcessor {

	private static final CampusActivityProcessor instance = new CampusActivityProcessor();

	private static final String[] HOME_COLUMNS = {"_name", "_logo", "_template", "_attribute", "_group_id"};

	public static CampusActivityProcessor getInstance() {
		return instance;
	}

	/**
	 * The activities that the home page's posters show, as the server lists them for the user's
	 * school: one row each (name, poster, template, attribute flags, group); null when the server could not
	 * be asked.
	 */
	public Cursor queryHomeActivities(Context context, String campusId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		try {
			ServerResponseCampusActivity response = ActivityProcessor.getInstance().requestTyped(params,
					ApiUrlConstants.newActivityHome, null, ServerResponseCampusActivity.class);
			MatrixCursor cursor = new MatrixCursor(HOME_COLUMNS);
			if (response != null && response.activityNewInfoes != null && response.activityNewInfoes.getList() != null) {
				for (ActivityNewInfo info : response.activityNewInfoes.getList()) {
					cursor.addRow(new Object[]{info.name, info.logo, info.template, info.attribute, info.groupId});
				}
			}
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The activity of the cursor's row, from queryHomeActivities. */
	public static CampusActivityItem fromCursor(Cursor cursor) {
		CampusActivityItem item = new CampusActivityItem();
		item.title = cursor.getString(0);
		item.posterUrl = cursor.getString(1);
		item.template = String.valueOf(cursor.getInt(2));
		item.attributes = (int) cursor.getLong(3);
		item.groupId = cursor.getString(4);
		return item;
	}
   
	public static ScissorsInfo getScissorsInfo(String activity){
		if(CommonTextUtils.isBlank(activity)){
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("title_id", activity);
		try {
			ServerResponseCampusActivity obj = ActivityProcessor.getInstance().requestTyped(params,UrlConstant.commoditySum,null,ServerResponseCampusActivity.class);
			if(obj!=null){
				return obj.scissorsInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Reward claimReward(String activity,String feed,String credit){
		if(CommonTextUtils.isBlank(activity)){
			return null;
		}
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaCookie.getLoochaUserId());
			params.put("title_id", activity);
			List<ParamEntity> strParams = new ArrayList<ParamEntity>();
			if(CommonTextUtils.isBlank(feed)){
				feed = "0";
			}
			ParamEntity messageParam = new ParamSendEntity();
			messageParam.setParaName("message_id");
			messageParam.setContenBody(feed);
			strParams.add(messageParam);
			if(!CommonTextUtils.isBlank(credit)){
				ParamEntity creditParam = new ParamSendEntity();
				creditParam.setParaName("credit");
				creditParam.setContenBody(credit);
				strParams.add(creditParam);
			}
			ServerResponseCampusActivity obj = ActivityProcessor.getInstance().requestWithBodyAndParams(params,UrlConstant.openCommodity,(Object) null, strParams,ServerResponseCampusActivity.class);
			if(obj!=null){
				if(obj.reward!=null && obj.reward.base!=null && obj.reward.base.credit != null){
					AppFramework.dispatchEvent(1, new Object[]{});
				}
				SpaceMessage message = new SpaceMessage();
				message.setId(feed);
				ProcessorFactory.getProcessor(SpaceMessageCountService.class).removeEntity(message);
				return obj.reward;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof HttpRequestStatusException){
				final HttpRequestStatusException statusException = (HttpRequestStatusException)e;
				if(String.valueOf(19).equals(statusException.getStatusCode())){
					SpaceMessage message = new SpaceMessage();
					message.setId(feed);
					ProcessorFactory.getProcessor(SpaceMessageCountService.class).removeEntity(message);
				}
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					@Override
					public void run() {
						if(String.valueOf(19).equals(statusException.getStatusCode())){
							ToastHelper.showToast(LoochaApplication.getInstance(), R.string.activity_props_used , 0);
						}else if(String.valueOf(96).equals(statusException.getStatusCode())){
							ToastHelper.showToast(LoochaApplication.getInstance(), R.string.credit_not_enough , 0);
						}
					}
				});
			}
		}
		return null;
	}
}
