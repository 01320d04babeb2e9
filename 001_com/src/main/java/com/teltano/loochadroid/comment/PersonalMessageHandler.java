/*
 * Posts a personal message with its prepared contents to the PERSONAL_MESSAGE endpoint. Success is
 * reported as 0 and every HTTP or body-status failure as -1. Unlike the SMS handler, these
 * failures are logged and returned rather than thrown. Exceptions can still escape from building
 * the JSON, from the request itself, or from parsing the status. Retries are always requested.
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalMessageHandler extends BaseCommentTask<PersonalMessage> {
	
	public static String personalMessageTag = "FriendsRequestHandler";
	
	
	
	@Override
	public Class getDataClass() {
		return PersonalMessage.class;
	}



	@Override
	public int sendToCloud(PersonalMessage t, List<MContent> contents, Object result) throws Exception {
		return sendMessage(t,contents,result);
	}
	
	@Override
	public boolean needRetry(PersonalMessage t, Object result,int retryCount, long failedTime, boolean saveLocal) {
		return true;
	}

	private int sendMessage(PersonalMessage message,List<MContent> contents, Object result) throws Exception, IOException,
			ConnectException, HttpException {
		// The contents are assigned onto the message before serialization. This means the JSON
		// body carries them, and the caller's message object is changed.
		message.content = contents;
		String strUserJson = JsonUtil.getJsonString(message);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("friend_user_id", message.other);

		LogUtil.debug(personalMessageTag, "create personal message json string : " , strUserJson);
		
		// The message_type is sent as an extra parameter named "cp" alongside the JSON body.
		List<ParamEntity> httpParams = new ArrayList<ParamEntity>();
		ParamSendEntity tempParam = new ParamSendEntity();
		tempParam.setParaName("cp");
		tempParam.setContenBody(message.message_type);
		httpParams.add(tempParam);

		
		HttpResult serverResponse = HttpClient2.postJson(UrlConstant.PERSONAL_MESSAGE, params,
				strUserJson,httpParams);
		int code = serverResponse.getStatusCode();
		LogUtil.info(personalMessageTag, code , ", on create personal message to cloud result." );

		if (code == 200) {

			String strResponse = serverResponse.getResponseText();
			if (TextUtils.isEmpty(strResponse)) {
				strResponse = HttpRequests
						.entityToString(serverResponse.getEntity());
			}
			LogUtil.log("RESPONSE =>", UrlConstant.PERSONAL_MESSAGE.getUrl(), ": ",
					strResponse);
			ServerResponse response = (ServerResponse) JsonUtil.getObject(
					strResponse, ServerResponse.class);
			// A non-numeric status makes parseInt throw NumberFormatException. That leaves the
			// method as an exception rather than a return of -1.
			int status = Integer.parseInt(response.getStatus());
			LogUtil.info(personalMessageTag, "create personal message status code : " , status);
			switch (status) {
			case 0:
				
				break;
			default:
				LogUtil.info(personalMessageTag, "ServerResponseException status:",response.getStatus());
				return -1;
			}
		} else {
			// Negative codes and other non-200 codes are told apart only in the log; both return
			// -1.
			if (code < 0) {
				LogUtil.info(personalMessageTag, "ConnectException");
			} else {
				LogUtil.info(personalMessageTag, "HttpException");
			}
			return -1;
		}
		return 0;
	}

	

}
