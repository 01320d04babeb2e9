/*
 * Sends account-related requests to the server: share reports, splash and guide pages, user
 * activity, mobile login and share data. Each method puts the current user id from LoochaCookie
 * into a header map and builds a list of named ParamSendEntity parameters. Some calls pass these
 * to NewBaseProcessor.postToCloud or queryFromCloud. loginByMobile and fetchShareData instead call
 * HttpClient2.postJson and read the status code themselves. The only state kept between calls is
 * the "guide_pages_time" preference, which getGuidePages reads and writes.
 */
package com.teltano.loochadroid.provider.processor.account;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.UserActive;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.RemoteOperations;
import com.teltano.loochadroid.utils.UpdateSettingManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteProcessor implements RemoteOperations {

	private static final String TAG = RemoteProcessor.class.getSimpleName();

	/**
	 * Posts one share event to shareCount with the object id, its type and the share mode as text
	 * parameters. The parsed BaseServerResponse is discarded, so a caller learns of failure only
	 * through the declared exceptions.
	 */
	@Override
	public void reportShare(long obj_id,int objType, int shareMode) throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("user_id", LoochaCookie.getLoochaUserId());
		List<ParamEntity> param = new ArrayList<ParamEntity>();
		ParamSendEntity paramId = new ParamSendEntity();
		paramId.setParaName("obj_id");
		paramId.setContenBody(String.valueOf(obj_id));
		param.add(paramId);
		ParamSendEntity paramShareType = new ParamSendEntity();
		paramShareType.setParaName("share_type");
		paramShareType.setContenBody(String.valueOf(objType));
		param.add(paramShareType);
		ParamSendEntity paramShareMode = new ParamSendEntity();
		paramShareMode.setParaName("share_value");
		paramShareMode.setContenBody(String.valueOf(shareMode));
		param.add(paramShareMode);
		NewBaseProcessor.postToCloud(header,UrlConstant.shareCount,null, param,BaseServerResponse.class);
	}

	@Override
	public GuidePages getGuidePages() throws HttpRequestStatusException, HttpException, ConnectException {  //闪屏、引导页信息获取
		// Compares the server's splash-page timestamp, held in UpdateSettingManager's settings,
		// with the one saved after the last successful fetch. The saved value defaults to 0, so
		// for example a server time of 1000 triggers a request on first use, and later calls
		// return null until the server value rises above 1000.
		long splashPageServerUpdateTime = UpdateSettingManager.getInstance().setting.splashPageUpdateTime;
		long localUpdateTime = UpdateSettingManager.getLongPreference("guide_pages_time", 0L);
		// only fetch when the server has newer pages than the last stored fetch
		if (localUpdateTime >= splashPageServerUpdateTime) {
            return null;
        } else {
            HashMap<String, String> header = new HashMap<String, String>();
			header.put("user_id", LoochaCookie.getLoochaUserId());
			List<ParamEntity> param = new ArrayList<ParamEntity>();
			ParamSendEntity paramH = new ParamSendEntity();
			paramH.setParaName("h");
			paramH.setContenBody(String.valueOf(LoochaApplication.getScreenHeight()));
			param.add(paramH);
			ParamSendEntity paramW = new ParamSendEntity();
			paramW.setParaName("w");
			paramW.setContenBody(String.valueOf(LoochaApplication.getScreenWidth()));
			param.add(paramW);
			ParamSendEntity paramV = new ParamSendEntity();
			paramV.setParaName("v");
			paramV.setContenBody(String.valueOf(1));
			param.add(paramV);
			int provinceCode = ConvertUtil.getProvinceCode(null);
			ParamSendEntity paramPr = new ParamSendEntity();
			paramPr.setParaName("pr");
			paramPr.setContenBody(String.valueOf(provinceCode));
			param.add(paramPr);
			// Screen height, width, the fixed value 1 and a province code from ConvertUtil are
			// posted as h, w, v and pr.
			ServerResponse response = NewBaseProcessor.postToCloud(header, ApiUrlConstants.homeGuide, null, param, ServerResponse.class);
			if (response != null) {
                // The timestamp is saved only when a response object comes back, so a null reply
                // leaves the old time in place and the next call asks again. The returned pages
                // field may itself be null.
                UpdateSettingManager.putLongPreference("guide_pages_time", splashPageServerUpdateTime);
                return response.pages;
            }else{
                return null;
            }
        }
	}

	@Override
	public synchronized UserActive getUserActive() throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("user_id", LoochaCookie.getLoochaUserId());
		ServerResponse response = NewBaseProcessor.queryFromCloud(header, UrlConstant.settingActive, null, ServerResponse.class);
		if(response != null) {
			return response.userActive;
		}
		return null;
	}

	@Override
	public void loginByMobile(String password, String flag, String mobile)
			throws HttpRequestStatusException, ConnectException, HttpException {
        // The User object is sent as the JSON body with the mobile number stored in LoochaCookie
        // and the given password. The mobile argument and the flag travel separately as the
        // "mobile" and "code" parameters.
        User user = new User();
		user.mobile = LoochaCookie.getUserMobile();
		user.password = password;
		List<ParamEntity> param = new ArrayList<ParamEntity>();
		ParamSendEntity paramMobile = new ParamSendEntity();
		paramMobile.setParaName("mobile");
		paramMobile.setContenBody(mobile);
		param.add(paramMobile);
		ParamSendEntity paramFlag = new ParamSendEntity();
		paramFlag.setParaName("code");
		paramFlag.setContenBody(flag);
		param.add(paramFlag);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("user_id", LoochaCookie.getLoochaUserId());
		HttpResult httpResponse = HttpClient2.postJson(UrlConstant.mobile,header,null,param,user);
		int code = httpResponse.getStatusCode();
		// A negative status code is turned into ConnectException rather than HttpException.
		if(code < 0){
			throw new ConnectException();
		}else if(code == 200 || code == 409) {
			ServerResponse response = null;
			try {
				String resultString = HttpRequests.entityToString(httpResponse.getEntity());
				LogUtil.log("RESPONSE =>", UrlConstant.mobile, ": ", resultString);
				response = JsonUtil.getObject(resultString, ServerResponse.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NewBaseProcessor.processServerResponse(response, code);
		} else {
			// Any other status, for example 500, is thrown as an HttpException carrying that code.
			throw new HttpException(code);
		}
	}

	@Override
	public String fetchShareData(String shareType, String cnShareType) throws HttpRequestStatusException, ConnectException, HttpException {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("user_id", LoochaCookie.getLoochaUserId());
		List<ParamEntity> param = new ArrayList<ParamEntity>();
		ParamSendEntity paramShareType = new ParamSendEntity();
		paramShareType.setParaName("shareType");
		paramShareType.setContenBody(shareType);
		param.add(paramShareType);
		ParamSendEntity paramKey = new ParamSendEntity();
		paramKey.setParaName("key");
		paramKey.setContenBody(cnShareType);
		param.add(paramKey);
		HttpResult httpResponse = HttpClient2.postJson(UrlConstant.shareCountShare, header, null, param);
		int code = httpResponse.getStatusCode();
		if (code < 0) {
			LogUtil.log(TAG, "ConnectException error code = ", code);
			throw new ConnectException();
		} else if (code == 200 || code == 409) {
			String response = null;
			// Uses the response text already held by HttpResult when it is non-empty, and
			// otherwise reads the entity.
			if (!TextUtils.isEmpty(httpResponse.getResponseText())) {
				response =  httpResponse.getResponseText();
			} else {
				response = HttpRequests.entityToString(httpResponse.getEntity());
			}
			// The string that is returned assumes the body is a JSON object ending in '}'. For
			// example, {"url":"x"} with shareType "a" becomes {"url":"x","shareType":"a"}.
			LogUtil.log(new Object[]{"RESPONSE =>", UrlConstant.shareCountShare, ": ", response});
			LogUtil.log(TAG, "response jsonString is ", response);
			// append the share type as an extra field of the JSON object
			return response.substring(0, response.length() - 1) + ",\"shareType\":\"" + shareType + "\"}";
		} else if (code == 403 && LoochaCookie.isLoggedIn()) {
			// A 403 while logged in dispatches framework event 14 and returns null instead of
			// throwing. A 403 while logged out falls through to HttpException.
			LogUtil.log("HttpCode403", UrlConstant.shareCountShare.getUrl());
			AppFramework.dispatchEvent(14);
			return null;
		} else {
			LogUtil.log(TAG, "HttpException error code = ", code);
			throw new HttpException(code);
		}
	}
}
