/*
 * Keeps one-to-one chat messages in the local table _personal_messages in step with the server.
 * Outgoing messages are posted by sendMessage or resendMessage, and the returned record pairs are
 * then applied by pushMessage, which rewrites each queued local row with its server id, time and
 * status and mirrors it into the conversation cache. Incoming messages arrive through the paged
 * PersonalMessageSyncJob, per-friend loads and per-type loads, and end up in saveEmotions,
 * insertMessage or handleMessage. Local writes mostly run as DatabaseTasks on the database thread
 * and finish with notifyConversationChanged. Read reports and feedback go to the server afterwards
 * on ThreadPool, so a network failure only prints a stack trace.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.UserEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GossipFile;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.PMessages;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.UserEntityProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The generic load, save, delete and loaded hooks of NewBaseProcessor are routed to this class's
 * message-specific methods, so base-class callers get the same handling as direct callers.
 */
public class PersonalMessageProcessorImpl extends NewBaseProcessor implements PersonalMessageProcessor {
    /**
     * Twice the inherited defaultLimit; loadFriendMessages uses it as the page size, while
     * loadMessagesByType uses defaultLimit itself.
     */
    public static final int PAGE_LIMIT = defaultLimit * 2;

    /**
     * Created on the first onThrottled call and reused by later calls until onRefresh sets it back
     * to null.
     */
    private PersonalMessageSyncJob syncJob;


    /**
     * messages maps each recipient id to the local _id of its queued row, and list holds the
     * server's record pairs, each keyed by that recipient in relative. All rows are written in one
     * transaction; an exception is printed and skips both setTransactionSuccessful and the
     * conversation notification.
     */
    @Override
    public void pushMessage(final HashMap messages, final List list, final MessageSent messageSent) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    sqLiteDatabase = DatabaseHelper2.getInstance().beginTransaction();
                    // The raw List from the caller is taken as RecordPair items; a null list means
                    // the server returned no pairs, and the else branch handles that case.
                    List<RecordPair> send = list;
                    if (send != null) {
                        for (RecordPair pair : send) {
                            // The server echoes the recipient id in relative, which is the key the
                            // caller used for the local row id.
                            String localId = (String) messages.get(pair.relative);
                            PersonalMessage message = new PersonalMessage();
                            // Content is copied only when it is non-empty; otherwise the new
                            // object keeps whatever content PersonalMessage starts with.
                            if (messageSent.content != null && !messageSent.content.isEmpty()) {
                                message.content = messageSent.content;
                            }
                            message.message_type = String.valueOf(messageSent.type);
                            message.delete = String.valueOf(false);
                            // The direction flag is set to true, the same value that makes
                            // notifyNewMessage post nothing, and the message is marked read.
                            message.setDir(true);
                            message.read = String.valueOf(true);
                            message.other = pair.relative;
                            message.local_time = String.valueOf(System.currentTimeMillis());
                            saveSentRecord(sqLiteDatabase, localId, pair, message);
                        }
                    } else {
                        // With no server pairs, each recipient's row is saved with a null pair,
                        // which saveSentRecord turns into status 1.
                        for (Object key : messages.keySet()) {
                            String localId = (String) messages.get(key);
                            PersonalMessage message = new PersonalMessage();
                            if (messageSent.content != null && !messageSent.content.isEmpty()) {
                                message.content = messageSent.content;
                            }
                            message.message_type = String.valueOf(messageSent.type);
                            message.delete = String.valueOf(false);
                            message.setDir(true);
                            message.read = String.valueOf(true);
                            message.other = (String) key;
                            message.local_time = String.valueOf(System.currentTimeMillis());
                            saveSentRecord(sqLiteDatabase, localId, null, message);
                        }
                    }
                    DatabaseHelper2.getInstance().setTransactionSuccessful(sqLiteDatabase);
                    notifyConversationChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (sqLiteDatabase != null) {
                        DatabaseHelper2.getInstance().endTransaction(sqLiteDatabase);
                    }
                }
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        // Priority -3 is shared with the other queued writes here, except removeMessageCache and
        // markRetreated, which use -1.
        databaseTask.setPriority(-3);
        runOnDbThread(databaseTask);
    }

    /**
     * The pending upload entry for localId is dropped first. Then the server reply is folded into
     * message and the local row is either deleted or rewritten. Status mapping: a server status of
     * "0" gives 0, and any other value, including an unparsable one, gives 1. For example, "3"
     * gives status 1 and also posts ACTION_USER_BLOCKED for the recipient.
     */
    void saveSentRecord(SQLiteDatabase sqLiteDatabase, String localId, RecordPair recordPair, PersonalMessage message) {
        MessageUploadCacheManager.getInstance().removeMessage(PersonalMessage.class.getSimpleName(), localId);
        if (recordPair != null) {
            int resultStatus = ConvertUtil.stringToInt(recordPair.status);
            if (resultStatus == 0) {
                message.status = 0;
            } else {
                message.status = 1;
            }
            message.message = recordPair.server;
            message.time = recordPair.time;

            // Only accepted sends carry a server time that is used to realign the clock of other
            // queued rows. Failures there are printed and do not stop the save.
            if (resultStatus == 0) {
                try {
                    adjustTimes(sqLiteDatabase, localId, recordPair.time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (resultStatus == 3) {
                EventBus.getDefault().post(new UserEvent(BroadcastActions.ACTION_USER_BLOCKED, recordPair.relative));
            }

        } else {
            message.status = 1;
        }
        message.local_time = String.valueOf(System.currentTimeMillis());
        // When existsIn is true for the server id, the local placeholder row is deleted instead of
        // overwritten. Otherwise the row keyed by localId is rewritten from the message values.
        if (existsIn(sqLiteDatabase, message.message)) {
            sqLiteDatabase.delete(getTableName(), "_id=?", new String[]{localId});
        } else {
            ContentValues values = toContentValues(message);
            sqLiteDatabase.update(getTableName(), values, "_id=?", new String[]{localId});
        }
        // The conversation cache is updated with localId as the old id and the message's id as the
        // new one, so the conversation list follows the same status.
        updateSyncStatus(sqLiteDatabase, message.other, ConvertUtil.stringToInt(message.message_type), localId, message.getId(), message.status);

    }

    /**
     * Measures the gap between the server time of an accepted send and the _time stored on its
     * local row, then adds that gap to every row whose _status is -1. For example, a local time of
     * 1700000000000 and a server time of 1700000002500 give an offset of 2500, so a row at
     * 1700000001000 moves to 1700000003500.
     */
    private void adjustTimes(SQLiteDatabase db, String localId, String currentTime) {
        Cursor cursor = db.query(getTableName(), null, "_id=?", new String[]{localId}, null, null, null);
        if (cursor != null) {
            // A missing row leaves every other row untouched.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String timeString = cursor.getString(cursor.getColumnIndex("_time"));
                // Only stored times at least 13 characters long, the length of a current
                // System.currentTimeMillis value, are used to compute the offset.
                if (timeString.length() >= 13) {
                    long add = ConvertUtil.stringToLong(currentTime) - ConvertUtil.stringToLong(timeString);
                    Cursor invalid = db.query(getTableName(), null, "_status=?", new String[]{String.valueOf(-1)}, null, null, null);
                    // The do-while is entered only after the count check, so moveToFirst has
                    // landed on a real row.
                    if (invalid != null && invalid.getCount() > 0) {
                        invalid.moveToFirst();
                        do {
                            shiftTime(db, invalid, add);
                        } while (invalid.moveToNext());
                    }
                    if (invalid != null) {
                        invalid.close();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Reads _time and _id from the cursor's current row and writes back the time plus add as a
     * long. The caller advances the cursor.
     */
    private void shiftTime(SQLiteDatabase db, Cursor cursor, long add) {
        String timeString = cursor.getString(cursor.getColumnIndex("_time"));
        String localString = cursor.getString(cursor.getColumnIndex("_id"));
        timeString = String.valueOf(ConvertUtil.stringToLong(timeString) + add);
        ContentValues values = new ContentValues();
        values.put("_time", Long.valueOf(timeString));
        db.update(getTableName(), values, "_id=?", new String[]{localString});
    }


    /**
     * Mirrors a message's status into the conversation cache through ChatRoomCacheProcessor.
     * Message type 0 maps to conversation category 0, and any other type maps to 7; for example, 2
     * gives 7.
     */
    void updateSyncStatus(SQLiteDatabase dbLogin, String toId, int messageType, String fromId, String toMsgId, int status) {

        ContentValues values = new ContentValues();
        // An empty new id (for example a failed send with no server pair) leaves _original_id as
        // the cache already had it.
        if (!TextUtils.isEmpty(toMsgId)) {
            values.put("_original_id", toMsgId);
        }
        values.put("_status", status);
        int category = messageType == 0 ? 0 : 7;
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateConversationMessage(toId, category, fromId, values);
    }

    /**
     * Base-class saves go through updateMessage, so a message still known to the upload cache by a
     * local id updates that row instead of adding a second one.
     */
    @Override
    public void saveEntity(ServerEntity entity, int option) {
        updateMessage((PersonalMessage) entity, option);
    }

    @Override
    public void insertOrUpdate(ServerEntity entity, SQLiteDatabase db) throws Exception {
        insertMessage((PersonalMessage) entity, db);
    }

    /**
     * Deletes pass through handleMessage, which may flag the row as retreated instead of removing
     * it, and stops audio playing for that message.
     */
    @Override
    public void deleteEntity(ServerEntity entity, SQLiteDatabase db) throws Exception {
        handleMessage((PersonalMessage) entity, db);
    }

    @Override
    public void onLoaded(Object object) {
        notifyNewMessage((PersonalMessage) object);
    }

    /**
     * Loads through super.loadEntityById, because this class's own loadEntityById calls back into
     * this method and would recurse. A server feedback report is started only when the message has
     * its feedback flag set, notifications are not suppressed and it has a server id. The message
     * is returned without waiting for that report.
     */
    public PersonalMessage getMessageWithFeedback(String id) {
        final PersonalMessage message = (PersonalMessage) super.loadEntityById(id);
        if (message != null
                && ConvertUtil.stringToBoolean(message.feedback)
                && !LoochaCookie.shouldSuppressNotification() &&
                !TextUtils.isEmpty(message.message)) {

            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("user_id", LoochaCookie.getLoochaUserId());
                        map.put("pm_id", message.message);
                        postToCloud(map, UrlConstant.pmFeedback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return message;
    }

    @Override
    protected Class<PersonalMessage> getEntityClass() {
        return PersonalMessage.class;
    }

    /**
     * Every base-class load by id goes through the feedback path.
     */
    @Override
    public ServerEntity loadEntityById(String id) {
        return getMessageWithFeedback(id);
    }

    /**
     * 此方法主要用于更新ID变化的Message。
     */
    public void updateMessage(final PersonalMessage entity, final int option) {
        // An empty local id means the message was never queued from this device, so the base save
        // with option handles it; option is not used on the other path.
        String localId = MessageUploadCacheManager.getInstance().getLocalId(entity);
        if (TextUtils.isEmpty(localId)) {
            super.saveEntity(entity, option);
        } else {
            // The row keyed by the upload cache's local id is overwritten with the entity's
            // values, and the conversation cache gets the new id and status.
            DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = toContentValues(entity);
                    db.update(getTableName(), values, "_id=?", new String[]{localId});
                    updateSyncStatus(db, entity.other, ConvertUtil.stringToInt(entity.message_type), localId, entity.getId(), entity.status);
                    notifyConversationChanged();
                    return false;
                }

                @Override
                public String getUserId() {
                    return LoochaCookie.getLoochaUserId();
                }
            };
            databaseTask.setPriority(-3);
            runOnDbThread(databaseTask);
        }
    }

    /**
     * A disabled message that is a callback keeps its row, and markRetreated flags it; every other
     * message goes to the base delete. In either case, playback in MusicService or AudioPlayer is
     * stopped when it belongs to this message id.
     */
    public void handleMessage(PersonalMessage entity, SQLiteDatabase db) throws Exception {
        if (TextUtils.equals(entity.getDisabled(), "true") && entity.isCallBack()) {
            markRetreated(entity.getMessageId(), entity.isSendMsg());
        } else {
            super.deleteEntity(entity, db);
        }
        if (TextUtils.equals(MusicService.getInstance().getCurrentMessageId(), entity.getMessageId())) {
            MusicService.getInstance().stop();
        }
        if (TextUtils.equals(AudioPlayer.getInstance().getSubtitle(), entity.getMessageId())) {
            AudioPlayer.getInstance().stop();
        }
    }

    /**
     * A null argument means a batch was synced, so both notification type 1 and type 2 are posted.
     * For a single incoming message (dir not "true"), the content is scanned in order. The first
     * item of type 4 or 36 posts type 2 and returns; an item of type 73 on a message with a
     * negative id posts type 8 and returns. If neither happens, type 1 is posted. For example,
     * contents of types [1, 36] post only type 2.
     */
    public void notifyNewMessage(PersonalMessage personalMessage) {


        if (personalMessage == null) {
            NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_1);
            NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_2);
        } else {
            if (personalMessage.content != null && !personalMessage.content.isEmpty() && !TextUtils.equals(personalMessage.dir, String.valueOf(true))) {
                for (MContent mContent : personalMessage.content) {
                    int type = ConvertUtil.stringToInt(mContent.getType());
                    if (type == 4 || type == 36) {
                        NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_2);
                        return;
                    } else if (type == 73) {
                        // A type 73 item on a message with a non-negative id does not stop the
                        // scan.
                        if (ConvertUtil.stringToLong(personalMessage.getMessageId()) < 0) {
                            NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_8);
                            return;
                        }
                    }
                }
            }
            // Outgoing messages (dir "true") never post a notification.
            if (!TextUtils.equals(personalMessage.dir, String.valueOf(true))) {
                NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_1);
            }
        }

    }

    /**
     * Writes one received message and its sender, records the time of the last received message,
     * and raises notice flags and a notification for unread incoming ones. The order matters: the
     * duplicate check returns before any write or notification, and the mutual-friend case returns
     * after the write, so that message is stored but not notified.
     */
    public void insertMessage(final PersonalMessage entity, SQLiteDatabase db) throws Exception {
        // messages with a negative server id are stored nowhere
        boolean isTest = entity != null && ConvertUtil.stringToLong(entity.message) < 0;
        // Row values come from CachePersonalMessage, whose parsed fields (unread, send, message
        // type, extra type, other id) drive the checks below.
        CachePersonalMessage message = new CachePersonalMessage();
        ContentValues values = message.fillContentValues(null, entity);
        // What came while away comes both pushed and synced: a message stored already and still
        // unread is not written again, since the update would count it once more as unread.
        if (message.getUnread() == 1 && !TextUtils.equals(entity.getDisabled(), "true") && DatabaseUtils.queryNumEntries(db,
                getTableName(), "_id=? AND _unread=1", new String[]{String.valueOf(values.get("_id"))}) > 0) {
            return;
        }
        if (isTest == false) {
            // Messages with a negative server id skip both the row write and the sender write, yet
            // they can still reach addNotification below.
            DatabaseHelper2.upsert(db, getTableName(), values);
        }
        if (entity != null && entity.entity != null && isTest == false) {
            ProcessorFactory.getProcessor(UserEntityProcessor.class).insertEntity(entity.entity, db);
        }
        // This is updated for every call but a repeated one, including messages with a negative id
        // that were not stored.
        ApplicationUtil.setLoochaLong(LoochaApplication.getInstance(), "key_last_pm_time", System.currentTimeMillis());
        // Only incoming unread messages raise notices. Message type 0 with extra type 36, or extra
        // type 4 from someone who is not a mutual friend, enables notice 11; extra type 4 from a
        // mutual friend returns with nothing posted. Any other type-0 message enables notice 1,
        // and message type 2 enables notice 6.
        if (!message.send && message.getUnread() == 1) {
            if (isTest == false) {
                if (message.getMessageType() == 0) {
                    if (message.getExtraType() == 4 || message.getExtraType() == 36) {
                        if (message.getExtraType() == 4) {
                            FriendProcessor mFriendProcessor = ProcessorFactory.getProcessor(FriendProcessor.class);
                            if (mFriendProcessor.isMutualFriend(message.otherId)) {
                                return;
                            }
                        }
                        MessageNoticeManager.getInstance().enableType(11);

                    } else {
                        MessageNoticeManager.getInstance().enableType(1);
                    }
                } else if (message.getMessageType() == 2) {
                    MessageNoticeManager.getInstance().enableType(6);
                }
            }
            NotifyManager.getInstance().addNotification(message);
        }
    }

    /**
     * A fresh CachePersonalMessage is used for each call, so no state carries over between
     * messages.
     */
    protected ContentValues toContentValues(PersonalMessage entity) {
        CachePersonalMessage message = new CachePersonalMessage();
        return message.fillContentValues(null, entity);
    }

    /**
     * Notifies content observers of messages, conversations and recent chats, then refreshes the
     * chat room cache. It returns true in every case.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.PERSONAL_MESSAGES, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.CONVERSATIONS, null);
        // the new friends list reads the friend requests under its own uri
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.recentChatUri, null);
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).refresh();
        return true;
    }

    @Override
    public String getTableName() {
        return "_personal_messages";
    }

    /**
     * KeyedPageLoader subclass for the full message sync. Pages are fetched with
     * getPersonalMessages, stored through saveEmotions, and followed by a conversation refresh
     * plus the batch notification. Because it is static, it reaches the processor through
     * ProcessorFactory, and the casts require the factory to return this implementation.
     */
    private static class PersonalMessageSyncJob extends KeyedPageLoader {

        private PersonalMessageSyncJob() {
            this.setPriority2(-2);
        }

        @Override
        public String getCacheKey() {
            // The key includes the logged-in user id, so each account gets a different cache key.
            return "_personal_message_" + LoochaCookie.getLoochaUserId();
        }

        @Override
        public QueryCollection queryPage(String startTime, String endTime, int limit) throws Exception {
            return requestPage(startTime, endTime, limit);
        }

        public PMessages requestPage(String startTime, String endTime, int limit) throws Exception {
            return ProcessorFactory.getProcessor(PersonalMessageProcessor.class)
                    .getPersonalMessages(startTime, endTime, limit);
        }

        @Override
        public void storeItems(SQLiteDatabase database, List items) throws Exception {
            PersonalMessageProcessorImpl mProcessor = (PersonalMessageProcessorImpl) ProcessorFactory
                    .getProcessor(PersonalMessageProcessor.class);
            mProcessor.saveEmotions(items, database);
        }

        @Override
        public void notifyChanged() throws Exception {
            ProcessorFactory.getProcessor(PersonalMessageProcessor.class).notifyConversationChanged();
            PersonalMessageProcessorImpl mProcessor = (PersonalMessageProcessorImpl) ProcessorFactory
                    .getProcessor(PersonalMessageProcessor.class);
            // A null message tells notifyNewMessage to post the batch notifications of types 1 and
            // 2.
            mProcessor.notifyNewMessage(null);
        }
    }

    @Override
    protected String getUserId() {
        return LoochaCookie.getLoochaUserId();
    }

    /**
     * Synchronized so that two throttled calls cannot each create a job. Every call submits the
     * same job instance to ThreadPool again, and mode is only logged.
     */
    @Override
    public synchronized void onThrottled(int mode) {
        Log.d("DataSync", "sync pm - syncJob: " + mode);
        if (syncJob == null) {
            syncJob = new PersonalMessageSyncJob();
        }
        ThreadPool.getInstance().execute(syncJob);
    }

    /**
     * The next onThrottled call will build a new job.
     */
    @Override
    public void onRefresh() {
        syncJob = null;
    }

    /**
     * Handles a synced page in list order; a null or empty list does nothing. A disabled message
     * that is not a callback is deleted through handleMessage, and all other messages, including
     * disabled callbacks, are written by insertMessage. As a result, only handleMessage's delete
     * branch is reached from here.
     */
    @Override
    public void saveEmotions(List List, SQLiteDatabase mDatabase) throws Exception {
        if (List == null || List.isEmpty()) {
            return;
        }
        for (int i = 0; i < List.size(); i++) {
            PersonalMessage message = (PersonalMessage) List.get(i);
            if (TextUtils.equals(message.getDisabled(), "true") && !message.isCallBack()) {
                handleMessage(message, mDatabase);
            } else {
                insertMessage(message, mDatabase);
            }
        }
    }

    /**
     * Posts the message as JSON to postPm, with the message type as cp and the current time in
     * milliseconds as sqid. A 200 reply with status "0" returns the server's record pairs, and any
     * other status throws HttpRequestStatusException. A reply that does not parse returns null. A
     * negative HTTP code means the request never reached the server and throws ConnectException;
     * any other non-200 code throws HttpException.
     */
    @Override
    public RecordIDList sendMessage(final MessageSent message) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());

        List<ParamEntity> listParams = new ArrayList<ParamEntity>();
        ParamEntity cp = new ParamSendEntity();
        cp.setParaName("cp");
        cp.setContenBody(String.valueOf(message.type));
        listParams.add(cp);
        ParamEntity sqidParameter = new ParamSendEntity();
        sqidParameter.setParaName("sqid");
        sqidParameter.setContenBody(String.valueOf(System.currentTimeMillis()));
        listParams.add(sqidParameter);

        String objectString = JsonUtil.getJsonString(message);
        HttpResult baseResult = HttpClient2.postJson(UrlConstant.postPm,
                map, objectString, listParams);
        int code = baseResult.getStatusCode();
        if (code == 200) {
            // The body comes from the response text, or from the entity when the text is empty.
            String result = !TextUtils.isEmpty(baseResult.getResponseText())
                    ? baseResult.getResponseText() : ServerRequest.entityToString(baseResult.getEntity());
            ServerResponse response = JsonUtil.getObject(
                    result, ServerResponse.class);
            if (response != null) {
                int status = ConvertUtil.stringToInt(response.getStatus());
                if (status != 0) {
                    throw new HttpRequestStatusException(response.getStatus());
                } else {
                    return response.recordidlist;
                }
            }
        } else {
            if (code < 0) {// socket link error,request server not arrived.
                throw new ConnectException();
            } else {
                throw new HttpException(code);
            }

        }
        return null;
    }

    /**
     * The enterprise id is fixed at "1"; queryFromCloud applies the start, end and count window,
     * and only the pmessages part of the reply is returned.
     */
    @Override
    public PMessages getPersonalMessages(String start, String end, int num) throws HttpRequestStatusException,
            HttpException, ConnectException {
        HashMap<String, String> repair = new HashMap<String, String>();
        repair.put("user_id", LoochaCookie.getLoochaUserId());
        repair.put("enterprise_id", "1");
        return queryFromCloud(repair, UrlConstant.enterprisePmAll, start, end, num).pmessages;
    }

    /**
     * Follows the same status handling as sendMessage but posts to chatAccost. It passes
     * message_type in the query map instead of the cp parameter.
     */
    @Override
    public RecordIDList resendMessage(MessageSent message)
            throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("message_type", String.valueOf(message.type));

        List<ParamEntity> listParams = new ArrayList<ParamEntity>();
        ParamEntity sqidParameter = new ParamSendEntity();
        sqidParameter.setParaName("sqid");
        sqidParameter.setContenBody(String.valueOf(System.currentTimeMillis()));
        listParams.add(sqidParameter);
        String objectString = JsonUtil.getJsonString(message);
        HttpResult baseResult = HttpClient2.postJson(UrlConstant.chatAccost,
                map, objectString, listParams);
        int code = baseResult.getStatusCode();
        if (code == 200) {
            String result = !TextUtils.isEmpty(baseResult.getResponseText())
                    ? baseResult.getResponseText() : ServerRequest.entityToString(baseResult.getEntity());
            ServerResponse response = JsonUtil.getObject(
                    result, ServerResponse.class);
            if (response == null) {
                return null;
            }
            int status = ConvertUtil.stringToInt(response.getStatus());

            if (status != 0) {
                throw new HttpRequestStatusException(response.getStatus());
            } else {
                return response.recordidlist;
            }
        } else {
            if (code < 0) {// socket link error, request server not arrived.
                throw new ConnectException();
            } else {
                throw new HttpException(code);
            }
        }
    }

    /**
     * In mode "0", newer messages are fetched after the time stored in SyncTimeStore under a key
     * per friend and type, for example "_personal_message_42_0". The stored time defaults to "0",
     * and the caller's before is ignored. In other modes, older messages are fetched before the
     * caller's time, with no store. Returns how many messages arrived, or 0 when the response or
     * its list is empty.
     */
    @Override
    public int loadFriendMessages(String mode, String friendId, String before, String messageType)
            throws ConnectException, HttpException, HttpRequestStatusException {
        int count = 0;
        String key = "_personal_message_" + friendId + "_" + messageType;
        CacheStore cacheStore;
        String after;
        if ("0".equals(mode)) {
            cacheStore = SyncTimeStore.getInstance();
            Pair<String, String> syncTimes = cacheStore.getAfterAndBefore(key);
            if (TextUtils.isEmpty(syncTimes.first)) {
                after = "0";
            } else {
                after = syncTimes.first;
            }
            before = null;
        } else {
            after = null;
            cacheStore = null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("enterprise_id", "1");
        map.put("friend_id", friendId);
        List<ParamEntity> paramList = new ArrayList<ParamEntity>();
        ParamEntity limitParam = new ParamSendEntity();
        limitParam.setParaName("limit");
        limitParam.setContenBody(String.valueOf(PAGE_LIMIT));
        paramList.add(limitParam);
        // before and after are sent only when non-empty; limit, message_type and v=1 are always
        // sent.
        if (!TextUtils.isEmpty(before)) {
            ParamEntity beforeParam = new ParamSendEntity();
            beforeParam.setParaName("before");
            beforeParam.setContenBody(before);
            paramList.add(beforeParam);
        }
        if (!TextUtils.isEmpty(after)) {
            ParamEntity afterParam = new ParamSendEntity();
            afterParam.setParaName("after");
            afterParam.setContenBody(after);
            paramList.add(afterParam);
        }
        ParamEntity typeParam = new ParamSendEntity();
        typeParam.setParaName("message_type");
        typeParam.setContenBody(messageType);
        paramList.add(typeParam);
        ParamEntity versionParam = new ParamSendEntity();
        versionParam.setParaName("v");
        versionParam.setContenBody("1");
        paramList.add(versionParam);
        ServerResponse response = queryFromCloud(map, UrlConstant.enterpriseFriendInfo, paramList, ServerResponse.class);
        if (response != null) {
            PMessages pMessages = response.pmessages;
            if (pMessages != null && pMessages.messages != null && !pMessages.messages.isEmpty()) {
                // Pages from an admin campus account are also saved as bonus messages before the
                // normal queued write.
                if (LoochaCookie.isAdminCampus(friendId)) {
                    ProcessorFactory.getProcessor(BonusMessageProcessor.class).saveBonusMessages(friendId, pMessages);
                }
                // mode is passed as an integer so the queued write can choose which sync time in
                // cacheStore to move; cacheStore is null outside mode "0".
                enqueueQueryFlagged(pMessages, key, ConvertUtil.stringToInt(mode), cacheStore, null,
                        PersonalMessageProcessor.class, false);
                count = pMessages.messages.size();
            }
        }
        return count;
    }

    /**
     * before is always sent, even when empty; message_type is added only when given, so an empty
     * type sends no type filter. Local rows are not touched here.
     */
    @Override
    public void deleteFriendMessages(String messageType, String friendId, String before)
            throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("enterprise_id", "1");
        map.put("friend_id", friendId);
        List<ParamEntity> paramList = new ArrayList<ParamEntity>(1);
        ParamSendEntity beforeParam = new ParamSendEntity();
        beforeParam.setParaName("before");
        beforeParam.setContenBody(before);
        paramList.add(beforeParam);
        if (!TextUtils.isEmpty(messageType)) {
            ParamSendEntity typeParam = new ParamSendEntity();
            typeParam.setParaName("message_type");
            typeParam.setContenBody(messageType);
            paramList.add(typeParam);
        }
        postToCloud(map, UrlConstant.deleteEnterpriseFriendPm, paramList);
    }

    /**
     * userId is the conversation partner: it is matched against _other_id and later sent as
     * friend_id. Rows of both types 0 and 2 are marked read whatever messageType is. The
     * conversation unread count is cleared only for types "0" (category 0) and "2" (category 7),
     * and the unread notice is refreshed only for "0". A read report goes to the server for each
     * type whose row count changed, with otherId as its before value.
     */
    @Override
    public void updateMessageStatus(final String userId, final String otherId, final String messageType) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                int countPersonal = markReadByType(sqLiteDatabase, userId, String.valueOf(0));
                int countGame = markReadByType(sqLiteDatabase, userId, String.valueOf(2));

                int category = -1;
                if (String.valueOf(0).equals(messageType)) {
                    category = 0;
                } else if (String.valueOf(2).equals(messageType)) {
                    category = 7;
                }
                if (category != -1) {
                    ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).clearUnread(userId, category, sqLiteDatabase);
                }
                if (String.valueOf(0).equals(messageType)) {
                    refreshUnreadNotice(sqLiteDatabase);
                }

                if (countPersonal > 0 || countGame > 0) {
                    notifyConversationChanged();
                }

                if (countPersonal > 0) {
                    postReadAsync(userId, otherId, String.valueOf(0));
                }
                if (countGame > 0) {
                    postReadAsync(userId, otherId, String.valueOf(2));
                }
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        databaseTask.setPriority(-3);
        runOnDbThread(databaseTask);
    }

    /**
     * Returns the number of rows turned from unread to read. Rows with extra content type 4 or 36
     * stay unread here; resetMessages is the method that clears those.
     */
    int markReadByType(SQLiteDatabase db, String userId, String messageType) {
        int count;
        ContentValues values = new ContentValues();
        values.put("_unread", String.valueOf(0));
        count = db.update(getTableName(), values,
                "_other_id=? AND _unread=? AND _extra_mcontent_type not in (?, ?) AND _message_type=?",
                new String[]{
                        userId,
                        String.valueOf(1),
                        String.valueOf(4),
                        String.valueOf(36),
                        messageType
                });
        return count;
    }

    /**
     * Runs the report off the database thread; failures are printed and the local change stays.
     */
    void postReadAsync(final String userId, final String otherId, final String messageType) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postReadToCloud(userId, otherId, messageType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The partner id goes out as friend_id and otherId as before, together with message_type. The
     * same param variable is reused for the second parameter after being added to the list.
     */
    void postReadToCloud(String userId, String otherId, String messageType)
            throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> mapRepair = new HashMap<String, String>();
        mapRepair.put("user_id", LoochaCookie.getLoochaUserId());
        mapRepair.put("enterprise_id", "1");
        mapRepair.put("friend_id", userId);
        List<ParamEntity> paramList = new ArrayList<ParamEntity>();
        ParamEntity beforeParam = new ParamSendEntity();
        beforeParam.setParaName("before");
        beforeParam.setContenBody(otherId);
        paramList.add(beforeParam);
        beforeParam = new ParamSendEntity();
        beforeParam.setParaName("message_type");
        beforeParam.setContenBody(messageType);
        paramList.add(beforeParam);

        postToCloud(mapRepair, UrlConstant.updateEnterpriseFriend, null, paramList, BaseServerResponse.class);
    }

    /**
     * Unread rows with extra content type 4 or 36, or with message type 1, are collected by _id
     * and then marked read with the same condition and arguments. After that the conversation is
     * notified and the collected ids are reported to the server in the background. Nothing is
     * written or reported when no row matches.
     */
    @Override
    public void resetMessages() {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                String conditions = "_unread=? AND (_extra_mcontent_type in (?, ?) OR _message_type=?)";
                Cursor cursor = sqLiteDatabase.query(getTableName(), null,
                        conditions, new String[]{String.valueOf(1),
                                String.valueOf(4), String.valueOf(36),
                                String.valueOf(1)
                        }, null, null, null);
                final RecordIDList list = new RecordIDList();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            RecordPair recordPair = new RecordPair();
                            // Each local _id is sent as the server id of a record pair, which is
                            // the list reportRead posts.
                            recordPair.server = cursor.getString(cursor.getColumnIndex("_id"));
                            list.addRecordPair(recordPair);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                if (!list.idList.isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("_unread", String.valueOf(0));
                    sqLiteDatabase.update(getTableName(), values, conditions, new String[]{
                            String.valueOf(1),
                            String.valueOf(4), String.valueOf(36),
                            String.valueOf(1)
                    });
                    notifyConversationChanged();
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reportRead(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        databaseTask.setPriority(-3);
        runOnDbThread(databaseTask);
    }

    /**
     * The record id list is posted as the request body to updatePm with the current user id.
     */
    void reportRead(RecordIDList list)
            throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> mapRepair = new HashMap<String, String>();
        mapRepair.put("user_id", LoochaCookie.getLoochaUserId());

        postToCloud(mapRepair, UrlConstant.updatePm,
                list);
    }

    /**
     * Deletes one message on the server only; the local row is left alone. A negative code throws
     * ConnectException, other non-200 codes throw HttpException, and a parsed status other than
     * "0" throws HttpRequestStatusException. A reply that does not parse returns normally.
     */
    @Override
    public void deleteMessage(String id) throws ConnectException, HttpException,
            HttpRequestStatusException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("pm_id", id);
        HttpResult baseResult = HttpClient2
                .post(UrlConstant.deletePm, map);
        int code = baseResult.getStatusCode();
        if (code < 0) {// socket link error,request server not arrived.
            throw new ConnectException();
        }
        if (code != 200) {
            throw new HttpException(code);
        }
        String body = baseResult.getResponseText();
        String result = TextUtils.isEmpty(body) ? ServerRequest.entityToString(baseResult.getEntity()) : body;
        ServerResponse response = JsonUtil.getObject(result,
                ServerResponse.class);
        if (response != null) {
            String status = response.getStatus();
            if (!TextUtils.equals(status, "0")) {
                throw new HttpRequestStatusException(status);
            }
        }
    }

    /**
     * Posts the id as game_id to wordGame through the static base helper; no local rows change
     * here.
     */
    @Override
    public void deleteConversation(String id) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("game_id", id);
        NewBaseProcessor.postToCloud(map,
                UrlConstant.wordGame);
    }

    /**
     * Category 0 loads newer messages after the stored after time; any other category loads older
     * ones before the stored before time. When the chosen time is empty, after becomes "1". For
     * example, a first load with an empty store sends after=1. Returns how many messages the
     * server sent back.
     */
    @Override
    public int loadMessagesByType(int category, String type) throws ConnectException,
            HttpException, HttpRequestStatusException {
        String key = "_personal_message_type_" + type, after = null, before = null;
        CacheStore cacheStore = SyncTimeStore.getInstance();
        Pair<String, String> syncTimes = cacheStore.getAfterAndBefore(key);
        if (category == 0) {
            after = syncTimes.first;
        } else {
            before = syncTimes.second;
        }
        if (TextUtils.isEmpty(after) && TextUtils.isEmpty(before)) {
            after = "1";
        }
        HashMap<String, String> mapRepair = new HashMap<String, String>();
        mapRepair.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramList = new ArrayList<ParamEntity>();
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("message_type");
        paramEntity.setContenBody(type);
        paramList.add(paramEntity);
        paramEntity = new ParamSendEntity();
        paramEntity.setParaName("limit");
        paramEntity.setContenBody(String.valueOf(defaultLimit));
        paramList.add(paramEntity);

        if (!TextUtils.isEmpty(before)) {
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("before");
            paramEntity.setContenBody(before);
            paramList.add(paramEntity);
        }
        if (!TextUtils.isEmpty(after)) {
            paramEntity = new ParamSendEntity();
            paramEntity.setParaName("after");
            paramEntity.setContenBody(after);
            paramList.add(paramEntity);
        }
        ServerResponse serverResponse = queryFromCloud(mapRepair, UrlConstant.pmType, paramList,
                ServerResponse.class);
        PMessages pMessages = serverResponse.pmessages;
        int size = 0;
        if (pMessages != null && pMessages.messages != null) {
            // The "_message_type=" filter is passed with the page so the queued write applies to
            // rows of this type.
            enqueueQuery(pMessages, key, category, cacheStore, "_message_type=" + type, PersonalMessageProcessor.class);
            size = pMessages.messages.size();
        }
        return size;
    }

    /**
     * Returns one row: the comma-joined avatars of unread rows that are message type 1 or extra
     * type 4 or 36, and the number of distinct senders among them. Avatars are joined per row, not
     * per sender, so two unread rows from one sender and one from another give three avatars and a
     * count of 2.
     */
    @Override
    public Cursor getMessagesCursor() {
        return DatabaseHelper2
                .getInstance()
                .rawQuery(" SELECT GROUP_CONCAT(p._other_avatar), COUNT(DISTINCT p._other_id) "
                        + " FROM (SELECT _other_id, _other_avatar FROM _personal_messages"
                        + "        WHERE (_message_type=1 OR _extra_mcontent_type IN ('4', '36')) AND _unread=1"
                        + "        ORDER BY _time DESC"
                        + ") AS p ");
    }

    /**
     * Removes every local row for that partner except extra content types 4 and 36; an empty or
     * null id deletes nothing.
     */
    @Override
    public void deleteMessages(SQLiteDatabase dbLogin, String id) {
        if (!TextUtils.isEmpty(id)) {
            String strWhere = "_other_id=? AND _extra_mcontent_type NOT IN (?, ?)";
            dbLogin.delete(getTableName(), strWhere, new String[]{id, String.valueOf(4), String.valueOf(36)});
        }
    }


    /**
     * Runs only while notice type 1 is on. It sums _unread over category-0 conversations and turns
     * the notice off when that sum is not above zero. The disable sits in finally, so a failing
     * query also turns the notice off before the exception propagates.
     */
    void refreshUnreadNotice(SQLiteDatabase dbLogin) {
        if (MessageNoticeManager.getInstance().isTypeEnabled(1)) {
            boolean allZero = true;
            Cursor c = null;
            try {
                c = dbLogin.query(
                        "_conversations",
                        new String[]{"SUM(_unread)"},
                        "_category=?",
                        new String[]{String.valueOf(0)},
                        null, null, null);
                if (c != null && c.moveToFirst() && c.getInt(0) > 0) {
                    allZero = false;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                if (allZero) {
                    MessageNoticeManager.getInstance().disableTypes(new int[]{1});
                }
            }
        }
    }

    /**
     * Wraps the raw list in a PMessages and queues it with the default write path.
     */
    @Override
    public void saveMessageList(List list) {
        PMessages pMessages = new PMessages();
        pMessages.messages.addAll(list);
        enqueueQueryDefault(pMessages, PersonalMessageProcessor.class);
    }

    /**
     * Posts the partner id as other_user_id to trickPm. A returned message is applied through
     * updateMessage with option -3, which reaches the base save only when no local id is known.
     */
    @Override
    public void clearMessages(String id) throws HttpRequestStatusException, ConnectException, HttpException {
        HashMap<String, String> mapRepair = new HashMap<String, String>();
        mapRepair.put("user_id", LoochaCookie.getLoochaUserId());
        mapRepair.put("other_user_id", id);
        ServerResponse serverResponse = postToCloud(mapRepair, UrlConstant.trickPm, null, ServerResponse.class);
        if (serverResponse != null && serverResponse.personalMessage != null) {
            updateMessage(serverResponse.personalMessage, -3);
        }
    }


    /**
     * Same pattern as clearMessages, posting to trickAccost with message type 2.
     */
    @Override
    public void markConversationRead(String id) throws HttpRequestStatusException, ConnectException, HttpException {
        HashMap<String, String> mapRepair = new HashMap<String, String>();
        mapRepair.put("user_id", LoochaCookie.getLoochaUserId());
        mapRepair.put("message_type", String.valueOf(2));
        mapRepair.put("other_user_id", id);
        ServerResponse serverResponse = postToCloud(mapRepair, UrlConstant.trickAccost, null, ServerResponse.class);
        if (serverResponse != null && serverResponse.personalMessage != null) {
            updateMessage(serverResponse.personalMessage, -3);

        }
    }

    /**
     * Posts partner, message id and the option value to updateTrick, and applies any returned
     * message through updateMessage.
     */
    @Override
    public void syncMessages(String other, String message, String option) throws HttpRequestStatusException, ConnectException, HttpException {
        HashMap<String, String> mapRepair = new HashMap<String, String>();
        mapRepair.put("user_id", LoochaCookie.getLoochaUserId());
        mapRepair.put("other_user_id", other);
        mapRepair.put("message_id", message);
        List<ParamEntity> paramList = new ArrayList<ParamEntity>();
        ParamSendEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("option");
        paramEntity.setContenBody(option);
        paramList.add(paramEntity);
        ServerResponse serverResponse = postToCloud(mapRepair, UrlConstant.updateTrick, paramList, ServerResponse.class);
        if (serverResponse != null && serverResponse.personalMessage != null) {
            updateMessage(serverResponse.personalMessage, -3);

        }
    }

    /**
     * Uses the database of the user named by dbKey rather than the current one. In the row's first
     * content of type 67, it blanks fuzzyUrl in the GossipFile data, then writes back what
     * fillContentValues(null, null) builds from the loaded object. A missing row changes nothing.
     */
    @Override
    public void markMessageRead(final String id, final String dbKey) {

        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstanceForUser(dbKey).getWritableDatabase();
                Cursor cursor = sqLiteDatabase.query(getTableName(), null, "_id=? ", new String[]{id}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            CachePersonalMessage cachePersonalMessage = new CachePersonalMessage();
                            cachePersonalMessage.fromCursor(cursor);
                            MContent mContent = cachePersonalMessage.getMContents().getMContentByType(67);
                            GossipFile file = JsonUtil.toObject(mContent.getObject_data(), GossipFile.class);
                            file.fuzzyUrl = "";
                            mContent.setObject_data(file);
                            ContentValues row = cachePersonalMessage.fillContentValues(null, null);
                            sqLiteDatabase.update(getTableName(), row, "_id=? ", new String[]{id});
                            notifyConversationChanged();

                        }
                    } catch (Exception e) {
                        // the row is left unchanged
                    } finally {
                        cursor.close();
                    }
                }
                return false;
            }
        };
        databaseTask.setPriority(-3);
        runOnDbThread(databaseTask);
    }

    /**
     * Clears _unread on the single row with this id and notifies the conversation; other rows and
     * the server are untouched.
     */
    @Override
    public void removeMessageCache(final String id) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_unread", 0);
                sqLiteDatabase.update(getTableName(), values, "_id=?", new String[]{id});
                notifyConversationChanged();

                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        databaseTask.setPriority(-1);
        runOnDbThread(databaseTask);
    }

    /**
     * Keeps the row but ORs bit 4 into its _sys_flag, sets conversation type 32, and replaces the
     * preview text with the retreat string naming me or the other side. For example, a stored flag
     * of 1 becomes 5, and a flag that already has 4 stays unchanged.
     */
    public void markRetreated(final String id, final boolean self) {

        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                //取出原消息的 flag
                int originalFlag = 0;
                Cursor cursor = null;
                try {
                    cursor = sqLiteDatabase.query(getTableName(), null, "_id=?", new String[]{id}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int indexFlag = cursor.getColumnIndex("_sys_flag");
                            if (indexFlag != -1) {
                                originalFlag = cursor.getInt(indexFlag);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("_sys_flag", originalFlag | 4);
                Context context = LoochaApplication.getInstance();
                String conversationText = context.getString(R.string.str_retreat_message,
                        self ? context.getString(R.string.str_me) : context.getString(R.string.str_other));
                values.put("_conversation_type", 32);
                values.put("_conversation_text", conversationText);
                sqLiteDatabase.update(getTableName(), values, "_id=?", new String[]{id});
                notifyConversationChanged();

                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        databaseTask.setPriority(-1);
        runOnDbThread(databaseTask);
    }

    /**
     * Posts the message id to deleteEnterprisePm and, on status "0", flags the local row as
     * retreated by this user. Returns the server status, or "-1" when there was no reply.
     */
    @Override
    public String fetchMessageInfo(String id) throws HttpRequestStatusException,
            ConnectException, HttpException {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoochaCookie.getLoochaUserId());
        map.put("enterprise_id", "1");
        map.put("message_id", id);
        ServerResponse serverResponse = postToCloud(map, UrlConstant.deleteEnterprisePm);
        if (serverResponse != null && TextUtils.equals(serverResponse.getStatus(), "0")) {
            markRetreated(id, true);
        }
        return serverResponse != null ? serverResponse.getStatus() : "-1";
    }

}
