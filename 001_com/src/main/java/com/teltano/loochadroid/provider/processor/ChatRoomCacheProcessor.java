package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.cachebean.IConversation;

/**
 * Reads and writes cached chat room conversations by key and time, including unread counts, read
 * marks and field updates. The methods that take a SQLiteDatabase write through the caller's
 * writable handle, and the others use their own.
 */
public interface ChatRoomCacheProcessor extends BaseProcessor {

    public Cursor queryConversations(String where, String[] args, String order);

    public CacheConversation getConversation(String key);

    public void setUnread(String key, int unread);

    public void updateUnread(String key, int unread);

    public boolean isEmpty();

    public void saveConversation(IConversation conversation);

    public void saveConversationWithDb(IConversation conversation, SQLiteDatabase writableDB) throws Exception;

    public void markRead(String key, int start_time, SQLiteDatabase writableDB);

    public void updateField(String key, int time, String field, ContentValues cv);

    public void deleteConversation(String key, int time, SQLiteDatabase writableDB);

    public void updateConversation(String key, int time, ContentValues cv, SQLiteDatabase writableDB);

    public void clearConversation(String limit, int start_time, SQLiteDatabase writableDB);

    Cursor queryBySchool(String user_id);
}
