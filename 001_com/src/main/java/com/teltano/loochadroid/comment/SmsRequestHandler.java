/*
 * Posts an SMS request with its prepared contents to the smsRequest endpoint as JSON. It returns 0
 * only when the HTTP code is 200 and the body status is 0. Every other outcome is thrown: a
 * negative code as ConnectException, another non-200 code as HttpException, and a non-zero body
 * status as HttpRequestStatusException.
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class SmsRequestHandler extends BaseCommentTask<SMSRequest>{
	
	public static String smsTag = "FriendsRequestHandler";

	@Override
	public Class getDataClass() {
		return SMSRequest.class;
	}

	@Override
	public int sendToCloud(SMSRequest t, List<MContent> contents, Object result) throws Exception {
		return sendMessage(t, contents, result);
	}
	
	private int sendMessage(SMSRequest smsRequest, List<MContent> contents, Object result) throws Exception, IOException, ConnectException, HttpException {
		// The contents are stored on the request before serialization, so they appear in the JSON
		// body.
		smsRequest.mContents = contents;
		String strUserJson = JsonUtil.getJsonString(smsRequest);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());

		LogUtil.debug(smsTag, "create personal message json string : " , strUserJson);

		// No extra parameters are passed, unlike the "cp" parameter sent with a personal message.
		HttpResult serverResponse = HttpClient2.postJson(UrlConstant.smsRequest, params,
				strUserJson, null);
		int statusCode = serverResponse.getStatusCode();
		LogUtil.info(smsTag, statusCode , ", on create personal message to cloud result.");
	
		
		if (statusCode == 200) {

			String strResponse = serverResponse.getResponseText();
			if (TextUtils.isEmpty(strResponse)) {
				strResponse = HttpRequests
						.entityToString(serverResponse.getEntity());
			}
			LogUtil.log("RESPONSE =>", UrlConstant.smsRequest.getUrl(), ": ",
					strResponse);
			ServerResponse response = (ServerResponse) JsonUtil.getObject(
					strResponse, ServerResponse.class);
			// A non-numeric status makes parseInt throw NumberFormatException before the switch is
			// reached.
			int status = Integer.parseInt(response.getStatus());
			LogUtil.info(smsTag, "create personal message status code : ", status);
			switch (status) {
			case 0:
				
				break;
			default:
				throw new HttpRequestStatusException(
						response.getStatus());
			}
		} else {
			if (statusCode < 0) {
				throw new ConnectException();
			} else {
				throw new HttpException(statusCode);
			}
		}
		return 0;
	}
}
