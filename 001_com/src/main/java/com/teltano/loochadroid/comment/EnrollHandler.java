/*
 * Sends an enrollment record to the server. It first attaches any uploaded file contents as photo,
 * music or video messages, then posts the record as JSON. The HTTP code and the body status become
 * either exceptions or an int return code. A template of 2 selects the userEnrollPost endpoint and
 * the 200-series message types; any other template uses spaceMessageEnroll and the 210-series.
 * Retries are always requested.
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.EnrollInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnrollHandler extends BaseCommentTask<EnrollInfo> {
	public static final String enrollTag = EnrollHandler.class.getSimpleName();

	@Override
	public Class getDataClass() {
		return EnrollInfo.class;
	}

	@Override
	public int sendToCloud(EnrollInfo t, List<MContent> contents, Object result) throws Exception {
		// isCampus decides both the endpoint and the message_type numbers chosen below.
		boolean isCampus = t.template == 2;
		if (contents != null && !contents.isEmpty()) {
			for (MContent content : contents) {
				// Only contents of type "7" are parsed as SyncFile. A parse failure is printed and
				// that content is skipped, so the enrollment is still sent. When several contents
				// match the same slot, the last one wins.
				if (String.valueOf(7).equals(content.getType())) {
					try {
						SyncFile syncFile = (SyncFile) JsonUtil.getObject(content.getObject_data(),
								SyncFile.class);
						// Example: syncFile.type "3" with template 2 sets photo with message_type
						// "200", and with any other template it sets "210". Types "4" and "6"
						// share the music slot, "5" fills video, and other types are ignored.
						if (TextUtils.equals(syncFile.type, String.valueOf(3))) {
							t.photo = buildSpaceMessage(0,
									isCampus ? 200
											: 210, content);
						}else if(TextUtils.equals(syncFile.type, String.valueOf(4)) || TextUtils.equals(syncFile.type, String.valueOf(6))){
							t.music = buildSpaceMessage(0,
									isCampus ? 201
											: 211, content);
						}else if(TextUtils.equals(syncFile.type, String.valueOf(5))){
							t.video = buildSpaceMessage(0,
									isCampus ? 205
											: 212, content);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("activity_id", t.activityId);
		String strUserJson = JsonUtil.getJsonString(t);
		LogUtil.debug(enrollTag, "create EnrollInfo json string : ", strUserJson);
		UrlConstant urlConstant = isCampus?ServerUrls.userEnrollPost:ServerUrls.spaceMessageEnroll;
		HttpResult serverResponse = HttpClient2.request(urlConstant, params,strUserJson);
		int code = serverResponse.getStatusCode();
		// -2, and 403 when not campus logged in, become AccountException. This check precedes the
		// generic negative-code case, so -2 never becomes ConnectException.
		if(code == -2 || (code == 403 && !LoochaCookie.isCampusLoggedIn())){
			throw new AccountException();
		}else if(code < 0){
			throw new ConnectException();
		}
		
		String strResponse = null;
		// A 409 is handled like a 200, and its body is read and parsed too.
		if(code != 200 && code != 409 ){
			// a 403 only goes on here when LoochaCookie.isCampusLoggedIn() is true
			if(code != 403 || !LoochaCookie.isCampusLoggedIn()){
				throw new HttpException(code);
			}
			LogUtil.info("HttpCode403", urlConstant.getUrl());
			// After the campus session is cleared, the 403 body is still read and passed to
			// handleResponse.
			CampusActivityManager.clearCampusSession();
		}
		
		strResponse = serverResponse.getResponseText();
		// If the response text is empty, the raw entity is read as a fallback.
		if (TextUtils.isEmpty(strResponse)) {
			strResponse = HttpRequests.entityToString(serverResponse.getEntity());
		}
		LogUtil.log("RESPONSE =>", urlConstant.getUrl(), ": ",
				strResponse);
		ServerResponseSpace response = (ServerResponseSpace) JsonUtil.getObject(
				strResponse, ServerResponseSpace.class);
		
		handleResponse(response,code,true);
		LogUtil.debug(enrollTag, "create space message json return string : ",
				strResponse);
		// Returns the body's status as an int. A null body or a non-numeric status gives -1.
		if (response != null) {
			try {
				return Integer.parseInt(response.getStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Wraps a single content in a Content and a SpaceMessage, storing scope and type as decimal
	 * strings. For example, (0, 205) gives space_type "0" and message_type "205".
	 */
	private SpaceMessage buildSpaceMessage(int spaceScope, int messageType, MContent content) {
		List<MContent> contents = new ArrayList<MContent>(1);
		contents.add(content);
		Content recordContent = new Content();
		recordContent.content = contents;
		SpaceMessage msg = new SpaceMessage();
		msg.content = recordContent;
		msg.space_type = String.valueOf(spaceScope);
		msg.message_type = String.valueOf(messageType);
		return msg;
	}

	/**
	 * Always true, regardless of the result, the retry count, the failure time or the saveLocal
	 * flag.
	 */
	@Override
	public boolean needRetry(EnrollInfo t, Object result,int retryCount, long failedTime, boolean saveLocal) {
		return true;
	}
}
