package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ChatRoomMessageDispatcher;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusGroup;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessages;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.sync.ChatRoomMessageHandler;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TaskDispatcher;
import com.teltano.loochadroid.utils.ThreadPools;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * This class stores chat room messages in _chat_room_message_v2 and syncs them with the server. It
 * also keeps the chat room list, member cache, unread notices and notifications in step with each
 * saved message.
 */
public class ChatRoomMessageProcessor extends NewBaseProcessor implements ChatRoomMessagePresenter {

        @Override
        public void insertOrUpdate(ServerEntity entity, SQLiteDatabase database) throws Exception {
                insertOrUpdate((ChatRoomMessage) entity, database);
        }

        @Override
        public void onLoaded(Object notification) {
                notifyIfNeeded((ChatRoomMessage) notification);
        }

        @Override
        public Object fromJson(String json) {
                return parseMessage(json);
        }

        @Override
        public ServerEntity loadEntityById(String messageId) {
                return parseMessage(messageId);
        }

        @Override
        public void refreshMessages(int syncJob) {
                Log.d("DataSync", "sync chat room message - syncJob: " + syncJob);
                SyncChatRoomMessageTask loader = new SyncChatRoomMessageTask();
                loader.syncJob = syncJob;
                ThreadPools.getInstance().execute(loader);
        }

        /**
         * This pages chat room messages from the server into the local table. Its sync position is
         * stored under a key tied to the current user.
         */
        private static class SyncChatRoomMessageTask extends KeyedPageLoader {

                /**
                 * This is sent to the server as the "sj" parameter. refreshMessages overwrites the
                 * default of 1.
                 */
                public int syncJob = 1;

                @Override
                public QueryCollection queryPage(String cursor, String timestamp, int limit) throws Exception {
                        return queryChatRoomMessages(cursor, timestamp, limit);
                }

                @Override
                public String getCacheKey() {
                        // See the matching key in UnreadNotifyTask.execute.
                        return "_sync_chat_room_message_" + LoochaCookie.getLoochaUserId();
                }

                public ChatRoomMessages queryChatRoomMessages(String cursor, String timestamp, int count) throws Exception {
                        return ((ChatRoomMessageProcessor) ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class)).queryMessages(cursor, count, syncJob);
                }

                @Override
                public void storeItems(SQLiteDatabase database, List result) throws Exception {
                        ((ChatRoomMessageProcessor) ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class)).saveEmotions(result, database);
                }

                @Override
                public void onItemsLoaded(int result) {
                        // pendingUpdate is cleared before the base handling, so UnreadNotifyTask
                        // may advance the stored position again.
                        LoochaCookie.pendingUpdate = false;
                        super.onItemsLoaded(result);
                }

                @Override
                public void notifyChanged() throws Exception {
                        ((ChatRoomMessageProcessor) ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class)).notifyDataChanged();
                        ((ChatRoomMessageProcessor) ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class)).notifyIfNeeded((ChatRoomMessage) null);
                }

                @Override
                public boolean requiresLogin() {
                        return true;
                }

                @Override
                protected String getUserId() {
                        return LoochaCookie.getLoochaUserId();
                }
        }

        public ChatRoomMessages queryMessages(String cursor, int limit, int syncType) throws ConnectException, HttpException,
                HttpRequestStatusException {
                HashMap<String , String > paraHeaderMap = new HashMap<>();
                paraHeaderMap.put("user_id", LoochaCookie.getLoochaUserId());
                List<ParamEntity> paramEntityList = new ArrayList<>();
                ParamSendEntity param = new ParamSendEntity();
                param.setParaName("after");
                param.setContenBody(cursor);
                paramEntityList.add(param);
                param = new ParamSendEntity();
                param.setParaName("limit");
                param.setContenBody(String.valueOf(limit));
                paramEntityList.add(param);
                param = new ParamSendEntity();
                param.setParaName("sj");
                param.setContenBody(String.valueOf(syncType));
                paramEntityList.add(param);
                ServerResponseCampusGroup serverResponse = queryFromCloud(paraHeaderMap, ApiUrlConstants.tempSpaceList, paramEntityList, ServerResponseCampusGroup.class);
                // A response counts as success only with status "0". A null response or any other
                // status yields null.
                return serverResponse != null &&TextUtils.equals(serverResponse.getStatus(), "0") ? serverResponse.chatRoomMessages : null;
        }

        public ChatRoomMessage parseMessage(String message) {
                ChatRoomMessage chatRoomMessage = null;
                try {
                        chatRoomMessage = parseJson(message);
                        if (chatRoomMessage != null) {
                                ChatRoomMessageDispatcher.getInstance().enqueue(chatRoomMessage);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return chatRoomMessage;
        }

        private ChatRoomMessage parseJson(String message) {
                try {
                        return JsonUtil.getObject(message, ChatRoomMessage.class);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return null;
        }

        @Override
        public void cacheChatRoomMessage(ChatRoomMessage message) {
                if (message != null) {
                        // For the current user's own message that still has a pending upload id,
                        // the status is reset to 0 and the upload is dispatched again. The return
                        // skips unread marking and putEntity.
                        if(String.valueOf(message.userId).equals(LoochaCookie.getLoochaUserId())){
                                String uploadId = MessageUploadCacheManager.getInstance().getLocalId(message);
                                if (uploadId != null) {
                                        message.status = 0;
                                        TaskDispatcher.dispatch(new ChatRoomMessageHandler.ChatRoomMessageTask(message, uploadId));
                                        return;
                                }
                        }
                        CacheChatRoomMessage cacheChatRoomMessage = new CacheChatRoomMessage();
                        cacheChatRoomMessage.parserElement(message);
                        // Messages that reach this point are marked unread before UnreadNotifyTask
                        // runs.
                        cacheChatRoomMessage.unread = 1;
                        putEntity(message);
                        TaskDispatcher.dispatch(new UnreadNotifyTask(cacheChatRoomMessage));
                }
        }

        /**
         * When a chat room message is cached, this enables notice type 13 and may advance the
         * stored sync time to the message's time.
         */
        public static class UnreadNotifyTask extends DatabaseTasks.DatabaseTask {

            private CacheChatRoomMessage message;

            public UnreadNotifyTask(CacheChatRoomMessage message) {
                this.message = message;
                setPriority(-1);
            }

            @Override
            public boolean execute() throws Exception {
                CacheChatRoom cacheChatRoom = ProcessorFactory.getProcessor(ChatRoomPresenter.class).getCacheChatRoom(String.valueOf(message.getOwnerId()));
                // Notice type 13 is enabled and the sync position is advanced only for a chat room
                // that is already cached.
                if(cacheChatRoom != null) {
                    MessageNoticeManager.getInstance().enableType(13);
                    // The stored position is only moved forward when no sync is pending;
                    // onItemsLoaded clears pendingUpdate once a sync finishes loading.
                    if (!LoochaCookie.pendingUpdate) {
                        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                        // This key must match getCacheKey in SyncChatRoomMessageTask, so a pushed
                        // message moves the same stored sync position that the page loader reads.
                        String key = "_sync_chat_room_message_" + LoochaCookie.getLoochaUserId();
                        SyncTimeStore.getInstance().updateAfter(database, key, String.valueOf(message.getTime()), "");
                    }
                }
                return false;
            }

                @Override
                public String getUserId() {
                        return LoochaCookie.getLoochaUserId();
                }
        }

        public void notifyIfNeeded(ChatRoomMessage message) {
                // A null message also posts the notification;
                // SyncChatRoomMessageTask.notifyChanged passes null after a sync. A non-null
                // message posts only when isSendMsg is false.
                if (message == null || !message.isSendMsg()) {
                        NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_3);
                }
        }

        /**
         * This writes one server message to the table and updates the room, the conversation
         * entry, the member cache, notifications and notices that depend on it.
         */
        public void insertOrUpdate(ChatRoomMessage message, SQLiteDatabase database) throws Exception {
            String conversation_info = null;
            CacheChatRoomMessage cacheChatRoomMessage = new CacheChatRoomMessage();
            ContentValues contentValues = cacheChatRoomMessage.fillContentValues(new ContentValues(), message);
            // A message from the current user is stored with _unread 0, so it never counts toward
            // the unread sum read by getUnreadCount.
            if (String.valueOf(message.userId).equals(LoochaCookie.getLoochaUserId())) {
                contentValues.put("_unread", "0");
            }
            String userId = LoochaCookie.getLoochaUserId();
            if (TextUtils.isEmpty(cacheChatRoomMessage.nickName)) {
                ChatRoomMemberPresenter memberProcessor = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class);
                CacheChatRoomMember member = null;
                member = member == null ? memberProcessor.getCacheMember(message.ownerId, ConvertUtil.stringToLong(String.valueOf(message.userId))) : member;
                contentValues.put("_nick_name", member.getDisplayName());
            }

            // The result of upsert is kept in hasCache. Only when it is false is notice type 13
            // enabled at the end of saveMessage.
            boolean hasCache = DatabaseHelper2.upsert(database, getTableName(), contentValues);

            String content = cacheChatRoomMessage.message_content.text_message;
            // isSend compares the publisher id with the current user. It decides both the mention
            // check and whether a notification is added.
            boolean isSend = cacheChatRoomMessage.publisher.publisher_id.equals(userId);

            if (!isSend) {
                // Mentions are only checked on messages from others that contain '@'. The nick is
                // tried before the name, and either match sets the at-flag to "1".
                if (content != null && content.contains("@")) {
                    CacheChatRoomMember member = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).getCacheMember(message.ownerId, ConvertUtil.stringToLong(userId));
                    if (!TextUtils.isEmpty(member.nick) && content.contains("@" + member.nick)) {
                        conversation_info = String.valueOf(1);
                    } else if (!TextUtils.isEmpty(member.name) && content.contains("@" + member.name)) {
                        conversation_info = String.valueOf(1);
                    }
                }
            }

            // The chat room is saved before updateConversation, which reads it back through
            // getCacheChatRoom and uses its fields directly.
            ProcessorFactory.getProcessor(ChatRoomPresenter.class).saveChatRoomsToDb(database, message.ownerId+"", conversation_info);
            updateConversation(database, cacheChatRoomMessage, conversation_info);
            ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).cacheMemberMessage(cacheChatRoomMessage);
            // Only messages from others add a notification.
            if (!isSend) {
                NotifyManager.getInstance().addNotification(cacheChatRoomMessage);
            }

            // See hasCache above.
            if (!hasCache) {
                MessageNoticeManager.getInstance().enableType(13);
            }
        }

        @Override
        public void insertElement(final CacheElement chatRoomMessage) {
                if (chatRoomMessage != null) {
                        runOnDbThread(new DatabaseTasks.DatabaseTask() {

                                @Override
                                public boolean execute() throws Exception {
                                        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                                        ContentValues contentValues = chatRoomMessage.fillContentValues(null, null);
                                        // Inserted elements are always stored as read.
                                        contentValues.put("_unread", "0");
                                        DatabaseHelper2.upsert(database, getTableName(), contentValues);
                                        notifyDataChanged();
                                        return false;
                                }
                        });
                }
        }

        @Override
        public boolean notifyDataChanged() {
                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.chatroomMessageQueryUri, null);
                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.chatroomListQueryUri, null);
                // The chat room cache is cleared after both URIs are notified.
                ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).clearCache();
                return false;
        }

        @Override
        public String getTableName() {
                return "_chat_room_message_v2";
        }

        @Override
        protected String getUserId() {
                return LoochaCookie.getLoochaUserId();
        }

        int getUnreadCount() {
                SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
                Cursor cursor = null;
                try {
                        // SUM covers every row of the table, not one room. With no cursor or no
                        // first row, the result is 0.
                        cursor = database.query(getTableName(), new String[] { "SUM(_unread)" }, null, null, null, null, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                                return 0;
                        }
                        return cursor.getInt(0);
                } finally {
                        if (cursor != null) {
                                cursor.close();
                        }
                }

        }

        @Override
        public void deleteMessages(final String ownerId) {
                class ClearUnreadTask extends DatabaseTasks.DatabaseTask{

                    public ClearUnreadTask() {
                        // This runs at priority -3, while the other tasks in this class use -1.
                        setPriority(-3);
                    }

                    @Override
                    public boolean execute() throws Exception {
                            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                            ContentValues values = new ContentValues();
                            // This clears unread on every message of the room and resets the
                            // room's at-flag to "0" through saveChatRoomsToDb. It also drops the
                            // room's type 9 cache entry.
                            values.put("_unread", 0);
                            database.update(getTableName(), values, "_owner_id=?", new String[]{ownerId});
                            ProcessorFactory.getProcessor(ChatRoomPresenter.class).saveChatRoomsToDb(database, ownerId, String.valueOf(0));
                            ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).removeCache(ownerId, 9, database);
                            // Notice type 13 is turned off only when no unread rows are left in
                            // any room, because getUnreadCount sums over the whole table.
                            if (getUnreadCount() <= 0) {
                                    MessageNoticeManager.getInstance().disableTypes(new int[]{13});
                            }
                            notifyDataChanged();
                            return false;
                    }

                    @Override
                    public String getUserId() {
                        return LoochaCookie.getLoochaUserId();
                    }

                }
                runOnDbThread(new ClearUnreadTask());
        }

        @Override
        public void clearChatRecords(final String chatRoomId, final boolean removeConversation) {
                runOnDbThread(new DatabaseTasks.DatabaseTask() {
                        @Override
                        public boolean execute() throws Exception {
                                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                                database.delete(getTableName(), "_owner_id=?", new String[]{chatRoomId});
                                if (removeConversation) {
                                        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).removeCache(chatRoomId, 9, database);
                                }
                                notifyDataChanged();
                                return false;
                        }

                        @Override
                        public String getUserId() {
                                return LoochaCookie.getLoochaUserId();
                        }
                });
        }

        @Override
        public void updateMessageTime(final String ownerId,final String text,final long time) {
            DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // This inserts a placeholder row with a random id and content type -10.
                    // queryMessages(ownerId, text) excludes type -10, so these rows never show up
                    // in search results.
                    String uid = UUID.randomUUID().toString();
                    values.put("_id", uid);
                    values.put("_owner_id", ownerId);
                    values.put("_time", time);
                    values.put("_unread", 0);
                    values.put("_text_message", text);
                    values.put("_conversation_text", text);
                    values.put("_extra_mcontent_type", -10);
                    database.insert(getTableName(), null, values);
                    notifyDataChanged();
                    return false;
                }

                @Override
                public String getUserId() {
                    return LoochaCookie.getLoochaUserId();
                }
            };
            task.setPriority(-1);
            runOnDbThread(task);
        }

        @Override
        public ChatRoomMessage sendChatRoomMessage(ChatRoomMessage message) throws ConnectException, HttpException,
                HttpRequestStatusException {
                HashMap<String , String > paraHeaderMap = new HashMap<>();
                paraHeaderMap.put("user_id", LoochaCookie.getLoochaUserId());
                // The target room travels in the group_id header, not in the message body.
                paraHeaderMap.put("group_id", String.valueOf(message.ownerId));
                ServerResponseCampusGroup serverResponse = postToCloud(paraHeaderMap, ApiUrlConstants.tempSpaceJoin, message, null,
                        ServerResponseCampusGroup.class);
                // Unlike queryMessages, the status is not checked here, so any non-null response
                // returns its chatRoomMessage.
                return serverResponse != null ? serverResponse.chatRoomMessage : null;
        }

        @Override
        public void setMessageRead(final String id, final boolean synCache) {
                runOnDbThreadAsync(new DatabaseTasks.DatabaseTask() {

                        @Override
                        public boolean execute() throws Exception {
                                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                                // Every message row of the room whose owner id equals id is
                                // deleted. Listeners are only notified when rows were removed or
                                // the cache entry was marked.
                                int count = database.delete(getTableName(), "_owner_id=?", new String[] { id });
                                if (synCache) {
                                        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).setCacheRead(id, 9, database);
                                }
                                if (count > 0 || synCache) {
                                        notifyDataChanged();
                                }
                                return false;
                        }
                });
        }

        /**
         * This copies the room title, avatar, top-up time, direction and message time into the
         * room's type 9 cache entry.
         */
        private void updateConversation(final SQLiteDatabase database, CacheChatRoomMessage chatRoomMessage,String conversation_info) {
                CacheChatRoom chatRoom = null;
                String chatroomId = String.valueOf(chatRoomMessage.getOwnerId());
                chatRoom = ProcessorFactory.getProcessor(ChatRoomPresenter.class).getCacheChatRoom(chatroomId);
                chatRoomMessage.groupName = chatRoom.getDisplayName();
                ContentValues contentValues = new ContentValues();
                boolean isSend = LoochaCookie.getLoochaUserId().equals(chatRoomMessage.publisher.publisher_id);
                contentValues.put("_title", chatRoom.getDisplayName());
                contentValues.put("_avatar", chatRoom.avatar);
                // The direction is stored as the string "true" or "false".
                contentValues.put("_direction", String.valueOf(isSend));
                contentValues.put("_top_up", chatRoom.upTime);
                contentValues.put("_time", chatRoomMessage.getTime());
                // The at-flag is written only when this message mentions the user, so a later
                // message without a mention leaves an earlier flag in place.
                if(conversation_info != null){
                    contentValues.put("_at_flag", conversation_info);
                }
                ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateCache(chatroomId, 9, contentValues, database);

        }

        @Override
        public void removeChatRoomMessage(final String messageId) {
                DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                            database.delete(getTableName(), "_id=?", new String[] { messageId });
                            notifyDataChanged();
                            return false;
                    }
                };
		task.setPriority(-1);
                runOnDbThread(task);
        }

        @Override
        protected Class<ChatRoomMessage> getEntityClass() {
                return ChatRoomMessage.class;
        }

        @Override
        public Cursor queryMessages(String ownerId, String text) {
                Cursor cursor = null;
                // When the text is empty or null, no query runs and null is returned. Otherwise
                // the caller owns the returned cursor and must close it.
                if (!TextUtils.isEmpty(text)) {
                        // The text is wrapped in % for a substring match. Each LIKE names '/' as
                        // its escape character.
                        String keyword = "%" + CommonTextUtils.escapeSqlLike(text) + "%";
                        String where = "_owner_id = ? and _extra_mcontent_type <> ?" + " and (_text_message like ? escape '/'" + " or _nick_name like ? escape '/'" + " or _publisher_name"
                                + " like ? escape '/'" + ") ";
                        String whereValues[] = { ownerId, String.valueOf(-10), keyword, keyword, keyword };
                        String sort = "_time ASC ";
                        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                        cursor = database.query(getTableName(), null, where, whereValues, null, null, sort);
                }
                return cursor;
        }

        @Override
        public void clearMessages() {
                runOnDbThread(new DatabaseTasks.DatabaseTask() {

                        @Override
                        public boolean execute() throws Exception {
                                // Moves the rows of the old _chat_room_message table into the current table, then drops the old one.
                                List<CacheChatRoomMessage> messages = new ArrayList<CacheChatRoomMessage>();
                                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                                Cursor cursor = database.query("_chat_room_message", null, null, null, null, null, null);
                                if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                                do {
                                                        CacheChatRoomMessage message = new CacheChatRoomMessage();
                                                        message.fromOldCursor(cursor);
                                                        messages.add(message);
                                                } while (cursor.moveToNext());
                                        }
                                        cursor.close();
                                }
                                // The old table is only dropped after a copy attempt. When it has
                                // no rows it is left in place.
                                if (!messages.isEmpty()) {
                                        try {
                                                database.beginTransaction();
                                                for (CacheChatRoomMessage message : messages) {
                                                        ContentValues contentValues = message.fillContentValues(null, null);
                                                        DatabaseHelper2.upsert(database, getTableName(), contentValues);
                                                }
                                                database.setTransactionSuccessful();
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        } finally {
                                                database.endTransaction();
                                                // The drop sits in finally, so it runs after
                                                // endTransaction whether or not the copy committed.
                                                database.execSQL("DROP TABLE IF EXISTS _chat_room_message;");
                                        }
                                }
                                return false;
                        }
                });
        }

        /**
         * This sets bit 4 of _sys_flag on one message row and keeps the bits already set. chatId
         * is not used.
         */
        public void markSysFlag(final String messageId, final String chatId) {
                DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
                        @Override
                        public boolean execute() throws Exception {
                                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                                Cursor cursor = null;
                                int sysflag = 0;
                                try {
                                        cursor = database.query(getTableName(), null, "_id=?", new String[] { messageId }, null, null, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                                int index = cursor.getColumnIndex("_sys_flag");
                                                if (index != -1) {
                                                        sysflag = cursor.getInt(index);
                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                } finally {
                                        if (cursor != null) {
                                                cursor.close();
                                        }
                                }
                                ContentValues contentValues = new ContentValues();
                                // The OR keeps any bits already set; for example a stored flag of
                                // 1 becomes 1 | 4 = 5. If no row has this id, sysflag stays 0 and
                                // the update changes nothing.
                                contentValues.put("_sys_flag", sysflag | 4);
                                database.update(getTableName(), contentValues, "_id=?", new String[] { messageId });
                                notifyDataChanged();
                                return false;
                        }

                        @Override
                        public String getUserId() {
                                return LoochaCookie.getLoochaUserId();
                        }
                };
                task.setPriority(-1);
                runOnDbThread(task);
        }

        @Override
        public String getMessageText(String messageId, String chatId) throws HttpRequestStatusException, ConnectException, HttpException {
                HashMap<String , String > paraHeaderMap = new HashMap<>();
                paraHeaderMap.put("user_id", LoochaCookie.getLoochaUserId());
                paraHeaderMap.put("group_id", chatId);
                paraHeaderMap.put("message_id", messageId);
                List<ParamEntity> list = new ArrayList<ParamEntity>();
                ParamSendEntity param = new ParamSendEntity();
                // This is posted to deleteTempSpace with disabled=2. Only on status "0" is the
                // local row flagged through markSysFlag.
                param.setParaName("disabled");
                param.setContenBody("2");
                list.add(param);
                ServerResponse serverResponse = postToCloud(paraHeaderMap, UrlConstant.deleteTempSpace, list);
                if (serverResponse != null && TextUtils.equals(serverResponse.getStatus(), "0")) {
                        markSysFlag(messageId, chatId);
                }
                // "-1" is returned when there is no response at all. Otherwise the server status
                // is passed through unchanged.
                return serverResponse != null ? serverResponse.getStatus() : "-1";
        }
}
