/*
 * Applies a CacheConversation change in two directions, branching on its category in both.
 * updateLocal passes it to postConversation, which records a last-message time through the
 * personal-message processor (categories 0 and 7) or the group-chat processor (category 10).
 * syncRemote passes it to writeConversation, which deletes the conversation's stored messages and
 * sets its enabled flag before a processor notifies or refreshes. In category 10 the code reads
 * metaInfo and id differently from the other categories.
 */
package com.teltano.loochadroid.sync;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class ConversationHandler extends BaseHandler {

	@Override
	public void updateLocal(Object entity) throws Exception {
		CacheConversation c = (CacheConversation) entity;
		postConversation(c);
	}

	@Override
	public void syncRemote(Object entity) throws Exception {
        CacheConversation c = (CacheConversation) entity;
        writeConversation(c);
	}

	@Override
	public Class getEntityClass() {
		return CacheConversation.class;
	}
	
	/**
	 * Categories 0 and 7 go through personal messages, and category 10 through group chats. Any
	 * other category goes only through the chat-room processor. The flag change comes after the
	 * messages are deleted (categories 0, 7 and 10) and, in every branch, before listeners are notified.
	 */
	public void writeConversation(CacheConversation c) throws Exception {
		// The main database is opened in every branch, including category 10, whose rows are
		// written to a separate database instead.
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		ChatRoomCacheProcessor processor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
		SQLiteDatabase groupDb = null;
		if(c.category == 0 || c.category == 7) {
			PersonalMessageProcessor pProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
			pProcessor.deleteMessages(db, c.id);
			if(c.disabled) {
				processor.disableConversation(c.id, c.category, db);
			} else {
				processor.enableConversation(c.id, c.category, db);
			}
			pProcessor.notifyChanged();
		} else if(c.category == 10) {
			// group conversations live in their own database
			groupDb = DatabaseHelper2.getInstanceForUser(c.metaInfo).getWritableDatabase();
			GpChatProcessor gProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
			// Chats keyed by c.id are deleted from the database chosen by c.metaInfo, and the flag
			// is then set on that same database.
			gProcessor.deleteGpChats(groupDb, c.id);
			if(c.disabled) {
				processor.disableConversation(c.id, c.category, groupDb);
			} else {
				processor.enableConversation(c.id, c.category, groupDb);
			}
			gProcessor.notifyChanged();
		} else {
			if(c.disabled){
				processor.disableConversation(c.id, c.category, db);
			} else {
				processor.enableConversation(c.id, c.category, db);
			}
			// Other categories touch no message table, so the chat-room processor refreshes the
			// conversations itself instead of a message processor notifying.
			processor.refreshConversations();
		}
	}
	
	/**
	 * Does nothing for categories other than 0, 7 and 10. A time of 0 is replaced by the current
	 * clock, so category 7 with time 0 sends type "2" and the current milliseconds as text.
	 */
	public void postConversation(CacheConversation c) throws Exception {
	    if (c.category == 7 || c.category == 0) {
            long preLastMessageTime = c.getTime() == 0 ? System.currentTimeMillis() : c.getTime();
            String lastMessageTime = String.valueOf(preLastMessageTime);
            String friendUserId = c.id;
            String lastMessageType = String.valueOf(c.category == 0 ? 0 : 2);
            PersonalMessageProcessor messageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
            messageProcessor.updateMessage(lastMessageType, friendUserId, lastMessageTime);
            
	    } else if (c.category == 10) {
	        long preLastMessageTime = c.getTime() == 0 ? System.currentTimeMillis() : c.getTime();
            String lastMessageTime = String.valueOf(preLastMessageTime);
            // For group chats metaInfo carries the chat id and id the create time; if either is
            // empty nothing is written.
            String groupChatId = c.metaInfo;
            String createTime = c.id;
            if (!TextUtils.isEmpty(groupChatId) && !TextUtils.isEmpty(createTime)) {
                try {
                    GpChatProcessor groupProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
                    groupProcessor.createChat(groupChatId, createTime, lastMessageTime);
                } catch (Exception e) {
                    // A failure here is printed and swallowed, so postConversation, and
                    // updateLocal with it, still return normally.
                    e.printStackTrace();
                }                
            }
	    }
       
	}
}
