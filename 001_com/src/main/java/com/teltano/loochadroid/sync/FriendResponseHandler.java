/*
 * Sends a friend-state change for a cached friend and turns the reply into a status. State -100
 * means an SMS-state update sent to updateSms; any other state goes to updateFriend as fstate. The
 * friend's record and user ids come from the local cache, and on some replies the local friend row
 * is rewritten through FriendProcessor.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendResponseHandler extends CacheProcessor<FriendResponse> {
	private String TAG = FriendResponseHandler.class.getSimpleName();
	@Override
	public int upload(FriendResponse entity, List<MContent> mContentList,
			Object extra) throws Exception {
		// No friend id or no cached friend returns -1 before any request is made.
		if (entity.friendId == null) {
			return -1;
		}
		FriendProcessor processor = ProcessorFactory.getProcessor(FriendProcessor.class);
		CacheFriend cacheFriend = processor.getCacheFriend(entity.friendId);
		if (cacheFriend == null) {
			return -1;
		}
		
		JSONObject object = new JSONObject();
		UrlConstant uri;
		// With state -100 both SMS states are set from the single smsState value.
		if(entity.state == -100) {
			uri = UrlConstant.updateSms;
			object.put("usmsstate", String.valueOf(entity.smsState));
			object.put("fsmsstate", String.valueOf(entity.smsState));
		} else {
			uri = UrlConstant.updateFriend;
			object.put("fstate", String.valueOf(entity.state));			
		}
		
		// The body always names the friend's user id, whichever endpoint is used.
		object.put("user", String.valueOf(cacheFriend.getFriend_id()));
		int status;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("friend_record_id", String.valueOf(cacheFriend.getRecord_id()));
		params.put("friend_id", String.valueOf(cacheFriend.getFriend_id()));
		HttpResult result = HttpClient2.postJson(uri, params, object.toString(), null);
		int resultCode = result.getStatusCode();
        // A code in BroadcastActions.illegalCodes returns -1 without reading the body.
        if(BroadcastActions.illegalCodes.contains(resultCode)) {
        	return -1;
        }
		String response = result.getResponseText();
		response = TextUtils.isEmpty(response) ? ServerRequest.entityToString(result.getEntity())
				: response;
		ServerResponse resp = JsonUtil.getObject(response,
				ServerResponse.class);
		if (resp != null) {
			// Status 4012 stores the friend with both states set to 2 and counts as success; 1
			// returns -1; any other nonzero status is returned as parsed, so "5" returns 5.
			int code = ConvertUtil.stringToInt(resp.getStatus());
			if(code == 4012) {
				Friend friend = new Friend();
				friend.friend = String.valueOf(cacheFriend.getFriend_id());
				friend.ustate = String.valueOf(2);
				friend.fstate = String.valueOf(2);
				ProcessorFactory.getProcessor(FriendProcessor.class).saveFriend(friend);
				status = 0;
			} else if(code == 1) {
				status = -1;
			} else if(code != 0) {
				status = ConvertUtil.stringToInt(resp.getStatus(), -1);
			} else {
				// The answer stands: the friend is kept with the caller's new state, so the
				// friend list and the chat screens show it before the next sync.
				if (entity.state != -100) {
					// The own state becomes the requested one while the friend's state is copied
					// from the cache; an SMS-only change writes nothing locally.
					Friend friend = new Friend();
					friend.friend = String.valueOf(cacheFriend.getFriend_id());
					friend.ustate = String.valueOf(entity.state);
					friend.fstate = String.valueOf(cacheFriend.getFstate());
					processor.saveFriend(friend);
				}
				status = 0;
			}
		} else {
			// A body that does not parse is counted as success.
			status = 0;
		}
		
		return status;
	}


	@Override
	public Class getEntityClass() {
		return FriendResponse.class;
	}

}
