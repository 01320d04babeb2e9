/*
 * Personal message contract over string-keyed server entities. It sends, resends and pushes
 * messages, loads them by type or per friend, and deletes single messages, conversations or a
 * friend's messages. It also marks messages read and manages the local store through list saves,
 * cache removal and resets. Methods that declare request-status, HTTP and connection exceptions
 * must be called where failure can be handled; the others declare none. The default methods near
 * the end pass their arguments in the same order to a declared or inherited method, so each
 * behaves exactly like its target.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.PMessages;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public interface PersonalMessageProcessor<E extends ServerEntity<String>> extends DataProcessor<E> {

    /**
     * Takes the form fields and file pairs together with the message, and declares no exceptions,
     * unlike sendMessage and resendMessage below.
     */
    public void pushMessage(HashMap<String, String> form, List<RecordPair> files, MessageSent message);

    /**
     * sendMessage and resendMessage share a signature and both return a RecordIDList.
     */
    public RecordIDList sendMessage(MessageSent message) throws HttpRequestStatusException, HttpException, ConnectException;

    public RecordIDList resendMessage(MessageSent message) throws HttpRequestStatusException, HttpException, ConnectException;

    public void updateMessageStatus(String receiverId, String tag, String serverId);

    public int loadMessagesByType(int category, String type) throws ConnectException, HttpException, HttpRequestStatusException;

    public int loadFriendMessages(String mode, String friendId, String before, String messageType) throws ConnectException, HttpException, HttpRequestStatusException;

    public PMessages getPersonalMessages(String data, String ticket, int type) throws HttpRequestStatusException, HttpException, ConnectException;

    /**
     * Removes one message by the given string, while deleteConversation below takes a message id;
     * both declare network exceptions.
     */
    public void deleteMessage(String photo) throws ConnectException, HttpException, HttpRequestStatusException;

    public void deleteConversation(String msgId) throws ConnectException, HttpException, HttpRequestStatusException;

    public void clearMessages(String uid) throws HttpRequestStatusException, ConnectException, HttpException;

    public void markMessageRead(String type, String grade);

    public void markConversationRead(String uid) throws HttpRequestStatusException, ConnectException, HttpException;

    public void deleteFriendMessages(String messageType, String friendId, String before) throws ConnectException, HttpException, HttpRequestStatusException;

    /**
     * Deletes one uid's messages from the database supplied by the caller, all but extra content
     * types 4 and 36.
     */
    public void deleteMessages(SQLiteDatabase db, String uid);

    public void removeMessageCache(String uid);

    public void resetMessages();

    public void saveMessageList(List<PersonalMessage> messages);

    public void syncMessages(String key, String uid, String type) throws HttpRequestStatusException, ConnectException, HttpException;

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor getMessagesCursor();

    public String fetchMessageInfo(String id) throws HttpRequestStatusException, ConnectException, HttpException;

    default boolean notifyConversationChanged() {
        // Alias of the inherited notifyDataChanged, returning its result unchanged.
        return notifyDataChanged();
    }

    // Callers load, delete and answer the messages under these names too.

    default int countMessages(int category, String type) throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns the int from loadMessagesByType, so the count is whatever that method reports.
        return loadMessagesByType(category, type);
    }

    default int loadMessages(String mode, String friendId, String before, String messageType) throws ConnectException, HttpException, HttpRequestStatusException {
        // Alias of loadFriendMessages with the same argument order.
        return loadFriendMessages(mode, friendId, before, messageType);
    }

    default void updateMessage(String messageType, String friendId, String before) throws ConnectException, HttpException, HttpRequestStatusException {
        // Forwards to deleteFriendMessages rather than an update method, keeping the argument
        // order messageType, friendId, before.
        deleteFriendMessages(messageType, friendId, before);
    }

    /**
     * Marks the friend's messages read up to before and tells the server.
     */
    default void updateReadTime(String friendId, String before, String messageType) {
        // Hands friendId, before and messageType to updateMessageStatus in its receiverId, tag and
        // serverId positions; that method declares no exceptions.
        updateMessageStatus(friendId, before, messageType);
    }

    default void sendResponse(String friendId, String messageId, String option) throws HttpRequestStatusException, ConnectException, HttpException {
        // Reaches syncMessages with friendId as key, messageId as uid and option as type.
        syncMessages(friendId, messageId, option);
    }

    default void removeMessage(E message) {
        // Local removal through the inherited removeEntity; declares no exceptions.
        removeEntity(message);
    }

    default void deleteMessageById(String id) throws ConnectException, HttpException, HttpRequestStatusException {
        // Id-based alias of deleteMessage, so it declares the same network exceptions.
        deleteMessage(id);
    }

    default void reset() {
        // reset and clearCache below both call only onRefresh, so they behave the same.
        onRefresh();
    }

    default void clearCache() {
        onRefresh();
    }
}
