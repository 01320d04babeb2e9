/*
 * Handles a friend record in two stages: a local change and a server-side step. Each stage first
 * calls FriendSyncProcessor.shouldSkip with the record's flag and returns early if it says to.
 * isDeleteCloseFriend splits both stages. A normal deletion removes the friend locally, disables
 * its conversation and posts a delete to the server. A close-friend deletion keeps the friend
 * locally with usmsstate and fsmsstate set to "0".
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.chat.ConversationProcessor;
import com.teltano.loochadroid.provider.processor.FriendSyncProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendHandler extends BaseHandler<Friend> {

	private static final String friendTag = FriendHandler.class.getSimpleName();


	@Override
	public Class<Friend> getEntityClass() {
		return Friend.class;
	}

	@Override
	public void saveLocal(Friend data) throws Exception {
		updateLocalFriend(data);
	}

	@Override
	public void syncToCloud(Friend data) throws Exception {
		deleteFriend(data);
	}
	
	public void updateLocalFriend(Friend request) throws Exception{
		FriendSyncProcessor processor = ProcessorFactory.get(FriendSyncProcessor.class);
		if(processor.shouldSkip(request.flag)){
			return;
		}
		OldDatabaseHelper.getInstance().getWritableDatabase();
		if(!request.isDeleteCloseFriend()){
			processor.removeFriend((ServerEntity) request);
			// The conversation keyed by the friend's user id is marked disabled. It is then queued
			// as a task through ResendManager.addTasks instead of being written here.
			CacheConversation converation = ProcessorFactory.get(ConversationProcessor.class).getConversation(request.friend);
			if(null != converation){
				converation.disabled = true;
				List<Object> list = new ArrayList<Object>();
				list.add(converation);
				ResendManager.getInstance().addTasks(list);
			}
		}else{
			
			request.usmsstate = String.valueOf(0);
			request.fsmsstate = String.valueOf(0);
			processor.updateFriend((ServerEntity) request);
		}
	}
	
	public void deleteFriend(Friend request) throws Exception {
		LogUtil.info(friendTag, "Start: deleteFriend");
		FriendSyncProcessor processor = ProcessorFactory.get(FriendSyncProcessor.class);
		if(processor.shouldSkip(request.flag)){
			return;
		}

		// A missing record id throws IllegalArgumentException, but only after the skip check has
		// passed.
		if (TextUtils.isEmpty(request.getId())) {
			throw new IllegalArgumentException();
		}
		if(!request.isDeleteCloseFriend()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaCookie.getLoochaUserId());
			params.put("friend_record_id", request.getId());
			NewBaseProcessor.postToCloud(params,UrlConstant.deleteFriend);
			// If LoochaCookie reports messages for this friend as stuck, toggleStickMessage is
			// called to flip that state.
			if (LoochaCookie.isMessageStuck(request.friend)) {
				LoochaCookie.toggleStickMessage(request.friend);
			}
		}else{
			// For a close-friend deletion no request is sent, and the friend is kept locally
			// with both SMS states set to "0".
			request.usmsstate = String.valueOf(0);
			request.fsmsstate = String.valueOf(0);
			ProcessorFactory.get(FriendSyncProcessor.class).updateFriend((ServerEntity) request);
		}
		
		LogUtil.info(friendTag, "End: deleteFriend");
	}
}
