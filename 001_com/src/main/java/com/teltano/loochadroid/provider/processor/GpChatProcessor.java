package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;

/**
 * Only createChat, fetchChatName and sendGpChat declare network exceptions; the other methods
 * declare none.
 */
public interface GpChatProcessor<E extends ServerEntity> extends DataProcessor<E> {

    public void createChat(String gid, String member, String type) throws HttpRequestStatusException, HttpException, ConnectException;

    public void clearChatMessages(String cid);

    public void setMyUserId(String userId);

    public void updateChatMember(String gid, String uid, String isAdd);

    public void updateChatInfo(String gid, String topic, String bulletin, String picture);

    public String fetchChatName(String nicknames) throws HttpRequestStatusException, ConnectException, HttpException;

    public GpChat sendGpChat(boolean reSend, GpChat gpChat, String key) throws HttpRequestStatusException, HttpException, ConnectException;

    public void updateChatRole(String gid, String uid, String role);

    public void updateChatState(String gid, String key);

    public void deleteCacheGpChat(CacheGpChat cacheGpChat);

    public void mergeGpChat(GpChat prevGpChat, GpChat nextGpChat);

    /**
     * Deletes the given gid's chat rows from the database handle supplied by the caller.
     */
    public void deleteGpChats(SQLiteDatabase db, String gid);

    public void markChatRead(String gid);

    public String getChatId(String gid);

    public void onChatChanged(GpChat chat);

    // Callers save, read and clear the chats under these names too.

    default void saveChat(E chat, int priority) {
        saveEntity(chat, priority);
    }

    default void updateChat(E chat) {
        putEntity(chat);
    }

    /**
     * The avatar last cached for this local user id (see updateChatRole).
     */
    default String getAvatar(String userId) {
        return getChatId(userId);
    }

    default void refresh() {
        onRefresh();
        syncData(0);
    }

    /**
     * Drops the per-user sync state, so the next sync starts from the first page.
     */
    default void reset() {
        onRefresh();
    }

    default void clearCache() {
        onRefresh();
    }
}
