/*
 * Handles Friend entities whose flag FriendProcessor does not count as a friend; for any other
 * flag both methods do nothing. syncRemote, through saveFriend, changes local state, and
 * updateLocal, through deleteFriend, tells the server or deletes locally. Each splits on
 * isDeleteCloseFriend: when it is false the friend is removed; when it is true, saveFriend resets
 * both SMS states to "0" and stores the friend, and deleteFriend deletes it through the processor.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendHandler extends BaseHandler{
	private final static String TAG = FriendHandler.class.getSimpleName();
    @Override
    public Class getEntityClass() {
        return Friend.class;
    }

    @Override
    public void updateLocal(Object entity) throws Exception{
        Friend friend = (Friend) entity;
        deleteFriend(friend);
    }

    @Override
    public void syncRemote(Object entity) throws Exception{
        Friend friend = (Friend)entity;
        saveFriend(friend);
    }

    public void saveFriend(Friend friend) throws Exception {
		if (!ProcessorFactory.getProcessor(FriendProcessor.class)
				.isFriend(friend.flag)) {
			// make sure the database is open
			OldDatabaseHelper.getInstance().getWritableDatabase();
			// Removes the friend locally, then marks any conversation with that user as disabled
			// and queues it through UploadManager.
			if(!friend.isDeleteCloseFriend()) {
				ProcessorFactory.getProcessor(FriendProcessor.class).removeEntity(friend);
				ChatRoomCacheProcessor processor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
				CacheConversation c = processor.getConversation(friend.friend);
				// With no stored conversation for this user, only the friend row is removed.
				if(c != null) {
					c.disabled = true;
					List<Object> cacheConversations = new ArrayList<Object>();
					cacheConversations.add(c);
					UploadManager.getInstance().sendContents(cacheConversations, null);
				}
			} else {
				friend.usmsstate = String.valueOf(0);
				friend.fsmsstate = String.valueOf(0);
				ProcessorFactory.getProcessor(FriendProcessor.class).putEntity((ServerEntity) friend);
			}
		}
	}

    public void deleteFriend(Friend friend) throws Exception {
		if (!ProcessorFactory.getProcessor(FriendProcessor.class)
				.isFriend(friend.flag)) {
			// The record id is checked before any request, so an empty id fails with
			// IllegalArgumentException.
			if (TextUtils.isEmpty(friend.getId())) {
				throw new IllegalArgumentException();
			}			
			if(!friend.isDeleteCloseFriend()) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("user_id", LoochaCookie.getLoochaUserId());
				param.put("friend_record_id", friend.getId());
				// The server delete is keyed by the record id, while the stuck-message check uses
				// the friend's user id.
				NewBaseProcessor.postToCloud(param, UrlConstant.deleteFriend);
				// Toggling only when stuck leaves the message unstuck instead of sticking it
				// again.
				if(LoochaCookie.isMessageStuck(friend.friend)) {
					LoochaCookie.toggleStickMessage(friend.friend);
				}
			} else {
				ProcessorFactory.getProcessor(FriendProcessor.class).deleteFriend(friend);
			}
		}
	}

}
