/*
 * Sends an SMSRequest to the server. The converted contents are attached and the request is posted
 * as JSON with the current user id in a user_id header. The reply is mapped to 0 or to an
 * exception that UploadTask interprets.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SMSRequest;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class SMSRequestHandler extends CacheProcessor<SMSRequest> {
	public static String handlerName="FriendsRequestHandler";
	@Override
	public int upload(SMSRequest body , List<MContent> outBox, Object messageId) throws Exception {
		return postRequest(body, outBox, messageId);
	}

	@Override
	public Class getEntityClass() {
		return SMSRequest.class;
	}


	private int postRequest(SMSRequest body,
			List<MContent> outBox, Object messageId) throws Exception, IOException,
			ConnectException, HttpException {
		body.mContents=outBox;
		String postBody=JsonUtil.getJsonString(body);
		UrlConstant url = UrlConstant.smsRequest;
		HashMap<String,String> requestHeader = new HashMap<String,String>();
		requestHeader.put("user_id",LoochaCookie.getLoochaUserId());
		HttpResult response = HttpClient2.postJson(url, requestHeader, postBody, null);
		switch(response.getStatusCode()){
			case 200:
				String result = response.getResponseText();
				if (TextUtils.isEmpty(result)) {
					// An empty response text falls back to reading the HTTP entity.
					result = ServerRequest.entityToString(response.getEntity());
				}
				ServerResponse responseJson = JsonUtil.getObject(result,ServerResponse.class);
				// Only status "0" counts as success; any other status is thrown with its string,
				// which UploadTask turns into a number, and a non-numeric status here makes
				// parseInt throw.
				switch(Integer.parseInt(responseJson.getStatus())){
					case 0:
						return 0;
					default:
						throw new HttpRequestStatusException(responseJson.getStatus());
				}
			default:
				// A negative status code is treated as no connection, so UploadTask moves a state
				// 2 upload back to state 1 and the worker retries with backoff.
				if(response.getStatusCode()<0){
					throw new ConnectException();
				}
				throw new HttpException(response.getStatusCode());
		}
	}
}
