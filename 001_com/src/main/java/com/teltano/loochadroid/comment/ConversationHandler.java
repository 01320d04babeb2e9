/*
 * Applies a conversation's enabled or disabled state locally and refreshes its stored time,
 * choosing the processor and database by the conversation's category. saveLocal goes to
 * updateConversationState and syncToCloud goes to updateConversationTime. Both branch on category
 * 0 or 7, on category 10, and on any other value. For any other value, updateConversationTime does
 * nothing at all.
 */
package com.teltano.loochadroid.comment;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.provider.processor.ChatProcessor;
import com.teltano.loochadroid.provider.processor.ConversationProcessor;
import com.teltano.loochadroid.provider.processor.FileMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class ConversationHandler extends BaseHandler<CacheConversation> {

	@Override
	public void saveLocal(CacheConversation data) throws Exception {
		updateConversationState(data);
	}

	@Override
	public void syncToCloud(CacheConversation data) throws Exception {
		updateConversationTime(data);
	}

	@Override
	public Class<CacheConversation> getEntityClass() {
		return CacheConversation.class;
	}

	/**
	 * data.disabled picks disable or enable, and each branch ends with a change notification. In
	 * the first two branches the message state is updated before the conversation state changes.
	 */
	public void updateConversationState(CacheConversation data) throws Exception {
		// The default writable database is used as is for categories other than 10. Category 10
		// replaces it before any write.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ConversationProcessor processor = ProcessorFactory
				.get(ConversationProcessor.class);
		if (data.category == 0
				|| data.category == 7) {
			FileMessageProcessor fileProcessor = ProcessorFactory
					.get(FileMessageProcessor.class);
			fileProcessor.updateMessageState(db, data.id);
			if (data.disabled) {
				processor.disableConversation(data.id, data.category, db);
			} else {
				processor.enableConversation(data.id, data.category, db);
			}
			fileProcessor.notifyDataChanged();
		} else if (data.category == 10) {
			// category 10 keeps its data in the database selected by metaInfo
			db = DatabaseHelper.getGroupInstance(data.metaInfo)
					.getWritableDatabase();
			ChatProcessor chatProcessor = ProcessorFactory
					.get(ChatProcessor.class);
			chatProcessor.updateMessageState(db, data.id);
			if (data.disabled) {
				processor.disableConversation(data.id,
						data.category, db);
			} else {
				processor.enableConversation(data.id, data.category, db);
			}
			chatProcessor.notifyDataChanged();
		} else {
			// For other categories no message state is touched. Only the conversation row changes,
			// and the conversation listener is notified instead of a message processor.
			if (data.disabled) {
				processor.disableConversation(data.id, data.category, db);
			} else {
				processor.enableConversation(data.id, data.category, db);
			}
			processor.notifyConversationChanged();
		}
	}

	/**
	 * A stored time of 0 is replaced by the current clock. For example, getTime() 0 yields
	 * System.currentTimeMillis(), while 1500 stays "1500".
	 */
	public void updateConversationTime(CacheConversation conversation) throws Exception {
		if (conversation.category == 0
				|| conversation.category == 7) {
			String time = String
					.valueOf(conversation.getTime() == 0 ? System
							.currentTimeMillis() : conversation.getTime());
			// Category 0 maps to type "0" and category 7 maps to type "2".
			String type = String
					.valueOf(conversation.category == 0 ? 0
							: 2);
			ProcessorFactory.get(FileMessageProcessor.class)
					.updateConversationTime(type, conversation.id, time);
		} else if (conversation.category == 10) {
			String time = String
					.valueOf(conversation.getTime() == 0 ? System
							.currentTimeMillis() : conversation.getTime());
			String group = conversation.metaInfo;
			String record = conversation.id;
			// If metaInfo or id is empty, the time update is skipped without error. Exceptions
			// from the ChatProcessor call are printed and swallowed, so this branch does not
			// rethrow them.
			if (!TextUtils.isEmpty(group)
					&& !TextUtils.isEmpty(record)) {
				try {
					ProcessorFactory.get(ChatProcessor.class)
							.updateConversationTime(group, record, time);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
	}
}
