/*
 * Sends a friend state change, or an SMS-state change, for a cached friend and maps the response
 * to a return code. A state of -100 selects UPDATE_FRIEND_SMS and puts the same smsState in both
 * SMS fields. Any other state goes to updateFriend as fstate. The method returns 0 for body status
 * 0 or 4012. It returns -1 for a missing friend, an illegal HTTP code or status 1. For any other
 * status it returns that status converted to an int.
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendResponseHandler extends BaseCommentTask<FriendResponse> {

	private String friendResponseTag = FriendResponseHandler.class
			.getSimpleName();

	@Override
	public Class getDataClass() {
		return FriendResponse.class;
	}

	@Override
	public int sendToCloud(FriendResponse t, List<MContent> contents, Object result) throws Exception {

		// Without a friend id, or without a matching cached friend, nothing is sent and -1 is
		// returned.
		if (t.friendId == null) {
			return -1;
		}
		CacheFriend updateFriend = ProcessorFactory
				.get(FriendSyncProcessor.class).getFriend(t.friendId);
		if (updateFriend == null) {
			return -1;
		}

		LogUtil.info(friendResponseTag,
				"friend response: ", t.state);

		JSONObject request = new JSONObject();
		UrlConstant url = UrlConstant.updateFriend;
		
		// Example: state -100 with smsState 1 sends usmsstate "1" and fsmsstate "1". State 3 sends
		// fstate "3".
		if(t.state == -100){
			url = UrlConstant.UPDATE_FRIEND_SMS;
			request.put("usmsstate", String.valueOf(t.smsState));
			request.put("fsmsstate", String.valueOf(t.smsState));
		}else{
			request.put("fstate", String.valueOf(t.state));
		}
		// The body's user field and the friend_id parameter both carry the cached friend id.
		// friend_record_id carries the cached record id.
		request.put("user", String.valueOf(updateFriend.getFriend_id()));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("friend_record_id", String.valueOf(updateFriend.getRecord_id()));
		params.put("friend_id", updateFriend.getFriend_id() + "");

		HttpResult serverResponse = HttpClient2.request(url,params,request.toString());

		int code = serverResponse.getStatusCode();
		// Codes in BroadcastActions.illegalCodes are treated as failure here and return -1
		// before the body is read.
		if (BroadcastActions.illegalCodes.contains(code)) {
			LogUtil.error(friendResponseTag, "ERROR CODE = ", code);
			return -1;
		}
		String strResponse = serverResponse.getResponseText();
		if (TextUtils.isEmpty(strResponse)) {
			strResponse = HttpRequests.entityToString(serverResponse.getEntity());
		}
		LogUtil.log("RESPONSE =>", url.getUrl(), ": ",
				strResponse);
		LogUtil.info(friendResponseTag, "response text: ",
				strResponse);
		ServerResponse response = (ServerResponse) JsonUtil.getObject(
				strResponse, ServerResponse.class);
		int statusCode = ConvertUtil.stringToInt(response.getStatus());
		if(statusCode == 4012){
			//服务器返回4012时终止此好友，修改相关状态
			Friend friend = new Friend();
			friend.friend = String.valueOf(updateFriend.getFriend_id());
			friend.ustate = String.valueOf(2);
			friend.fstate = String.valueOf(2);
			ProcessorFactory.get(FriendSyncProcessor.class).updateFriend(friend);
		}else if (statusCode == 1) {
			LogUtil.error(friendResponseTag, "operate failed");
			return -1;
		}else if (statusCode != 0) {
			// something should be wrong here.
			LogUtil.error(friendResponseTag, "Should not be here");
			// Any other status is returned converted to an int, with -1 passed as the fallback.
			return ConvertUtil.stringToInt(response.getStatus(),-1);
		}
		LogUtil.info(friendResponseTag, "End: updateFriend and response status is: "
				, response.getStatus());
		return 0;
	}

}
