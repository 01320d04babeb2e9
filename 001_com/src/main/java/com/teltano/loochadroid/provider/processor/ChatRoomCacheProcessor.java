/*
 * Declares the chat room conversation cache. Implementers supply the query, save, delete,
 * unread-clearing, field-update and change-notification operations. The default methods only map
 * the other names callers use onto those operations, adding no logic except enableConversation,
 * which does nothing. Paired methods differ in whether they write through a handle the caller
 * passes or run asynchronously, so a caller holding an open writable database uses the forms that
 * take it.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.cachebean.IConversation;

/**
 * Reads and writes cached chat room conversations by id and category, including unread counts,
 * read marks and field updates. The methods that take a SQLiteDatabase write through the caller's
 * writable handle, and the others use their own.
 */
public interface ChatRoomCacheProcessor extends BaseProcessor {
    /**
     * Returns a boolean, but the refresh-style defaults that forward here discard it; only
     * notifyDataChanged passes it back to the caller.
     */
    public boolean notifyChanged();

    public Cursor queryConversations(String where, String[] args, String order);

    public Cursor getConversations(String sortOrder);

    public CacheConversation getConversation(String id);

    /**
     * The chat room and friend save defaults funnel into this method, so a CacheChatRoom and a
     * CacheFriend are both saved as IConversation rows through the caller's handle, and any
     * failure surfaces as the checked Exception.
     */
    public void saveConversation(IConversation conversation, SQLiteDatabase writableDB) throws Exception;

    public void saveConversationAsync(IConversation conversation);

    public void deleteConversation(String id, int category, SQLiteDatabase writableDB);

    public void deleteConversationAsync(String id, int category);

    public void clearLastMessage(String id, int category, SQLiteDatabase writableDB);

    public void clearUnread(String id, int category, SQLiteDatabase writableDB);

    public void clearUnreadAsync(String id, int category);

    public void updateConversation(String id, int category, ContentValues cv, SQLiteDatabase writableDB);

    /**
     * Takes no database handle, so per the interface contract it writes through its own rather
     * than joining a caller's open writable database.
     */
    public void updateByOriginalId(String id, int category, String originalId, ContentValues cv);

    // Callers reach the same operations under these names too.

    default void refresh() {
        notifyChanged();
    }

    default void refreshConversations() {
        notifyChanged();
    }

    default void notifyCacheChanged() {
        notifyChanged();
    }

    default void notifyChange() {
        notifyChanged();
    }

    default void notifyChatRoomsChanged() {
        notifyChanged();
    }

    default boolean notifyDataChanged() {
        return notifyChanged();
    }

    /**
     * This default only sends the change notification; no rows are removed by it.
     */
    default void clearCache() {
        notifyChanged();
    }

    default void markRead(String id, int category, SQLiteDatabase writableDB) {
        clearUnread(id, category, writableDB);
    }

    default void setCacheRead(String id, int category, SQLiteDatabase writableDB) {
        clearUnread(id, category, writableDB);
    }

    /**
     * Despite its name, this forwards to clearUnreadAsync, so it only resets the unread count in
     * the background.
     */
    default void updateChatRoomCache(String id, int category) {
        clearUnreadAsync(id, category);
    }

    default void removeCache(String id, int category, SQLiteDatabase writableDB) {
        deleteConversation(id, category, writableDB);
    }

    /**
     * A conversation the server disabled is removed.
     */
    default void disableConversation(String id, int category, SQLiteDatabase writableDB) {
        deleteConversation(id, category, writableDB);
    }

    /**
     * An enabled conversation keeps its row as it is.
     */
    default void enableConversation(String id, int category, SQLiteDatabase writableDB) {
    }

    default void deleteChatRoom(String id, int category) {
        deleteConversationAsync(id, category);
    }

    /**
     * Forwards to deleteConversationAsync, so calling it removes the conversation, just like
     * deleteChatRoom.
     */
    default void updateState(String id, int category) {
        deleteConversationAsync(id, category);
    }

    default void updateCache(String id, int category, ContentValues cv, SQLiteDatabase writableDB) {
        updateConversation(id, category, cv, writableDB);
    }

    default void updateCacheValues(String id, int category, ContentValues cv, SQLiteDatabase writableDB) {
        updateConversation(id, category, cv, writableDB);
    }

    default void updateChatRoom(String id, int category, ContentValues cv, SQLiteDatabase writableDB) {
        updateConversation(id, category, cv, writableDB);
    }

    default void updateMessage(String id, int category, String originalId, ContentValues cv) {
        updateByOriginalId(id, category, originalId, cv);
    }

    default void updateConversationMessage(String id, int category, String originalId, ContentValues cv) {
        updateByOriginalId(id, category, originalId, cv);
    }

    /**
     * Saves the notice through the asynchronous path, so the row may not be written when this
     * returns.
     */
    default void setLatestNotice(CacheNotice notice) {
        saveConversationAsync(notice);
    }

    default void saveChatRoom(CacheChatRoom room, SQLiteDatabase writableDB) throws Exception {
        saveConversation(room, writableDB);
    }

    default void saveChatRoomCache(CacheChatRoom room, SQLiteDatabase writableDB) throws Exception {
        saveConversation(room, writableDB);
    }

    /**
     * A friend conversation is stored through the same save as a chat room, on the caller's
     * writable handle.
     */
    default void saveFriendChatRoom(CacheFriend friend, SQLiteDatabase writableDB) throws Exception {
        saveConversation(friend, writableDB);
    }
}
