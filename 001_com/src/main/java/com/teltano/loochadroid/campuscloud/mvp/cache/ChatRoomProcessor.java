/*
 * Keeps the local _chat_room table in step with the server's group chats and answers chat-room
 * queries from it. Server calls for fetching, creating, joining, renaming, inviting, removing and
 * leaving go through queryFromCloud or postToCloud. Each then updates local rows, member data
 * through ChatRoomMemberPresenter, or messages through ChatRoomMessagePresenter. Bulk sync runs in
 * ChatRoomSyncTask on the thread pool: it pages rooms from the server, stores them, re-applies
 * stuck rooms and hands off to member sync. clearChatRooms, deleteChatRoom, updateChatRoom and
 * updatePublisher run as DatabaseTask objects on the database thread and signal observers through
 * notifyDataChanged. The outer class's only mutable field is the reused sync task, guarded by the
 * synchronized throttle and refresh methods.
 */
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
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseChatRoom;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.campus.ChatMemberId;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ChatRoomPresenter on top of NewBaseProcessor, whose inherited helpers queryFromCloud,
 * postToCloud and runOnDbThread carry the network and database work below.
 */
public class ChatRoomProcessor extends NewBaseProcessor implements ChatRoomPresenter {

    /**
     * Every entity reaching here must be a Group, since it is cast without a check. The write goes
     * through saveChatRoom, so a disabled group is deleted rather than stored.
     */
    @Override
    public void insertOrUpdate(ServerEntity serverEntity, SQLiteDatabase writableDatabase) throws Exception {
        saveChatRoom((Group) serverEntity, writableDatabase);
    }

    /**
     * Passes its string straight to loadGroup as an id. This path therefore fetches, saves and
     * triggers a member push rather than parsing JSON locally.
     */
    @Override
    public Object fromJson(String jsonStr) {
        return loadGroup(jsonStr);
    }

    /**
     * Routes id lookups through loadGroup, which calls super.loadEntityById and then also saves
     * the group and starts a member push.
     */
    @Override
    public ServerEntity loadEntityById(String id) {
        return loadGroup(id);
    }
    /**
     * Task reused across throttled syncs. onThrottled creates it on demand, and onRefresh drops it
     * so that the next throttle builds a new one.
     */
    private ChatRoomSyncTask syncTask;

    /**
     * Keeps one task object across throttled calls and only overwrites its syncJob before queuing
     * it again on the thread pool.
     */
    @Override
    protected synchronized void onThrottled(int syncJob) {
        Log.d("DataSync", "sync chat room - syncJob: " + syncJob);
        if (syncTask == null) {
            syncTask = new ChatRoomSyncTask();
        }
        syncTask.syncJob = syncJob;
        ThreadPool.getInstance().execute(syncTask);
    }

    /**
     * Synchronized with onThrottled, so the field is not swapped while a throttle call is reading
     * or filling it.
     */
    @Override
    public synchronized void onRefresh() {
        syncTask = null;
    }

    /**
     * Each push gets its own task carrying the room ids and the push. After the page load,
     * onItemsLoaded applies the push and forwards it to member sync instead of throttling.
     */
    @Override
    public void pushToChatRoom(List<Long> subscribers, ChatPush chatPush) {
        ThreadPool.getInstance().execute(new ChatRoomSyncTask(subscribers, chatPush));
    }

    /**
     * Pages the user's rooms from ALL_CHAT_ROOMS_URL. The sj argument is sent as the after cursor
     * and syncJob as the sj parameter; for example, fetchChatRooms("abc", 20, 1) sends after=abc,
     * limit=20, sj=1. Returns the groups only on status "0"; a null response or any other status
     * gives null.
     */
    public Groups fetchChatRooms(String sj, int limit, int syncJob)
            throws java.net.ConnectException, HttpException,
            HttpRequestStatusException {
        ServerResponseGroup serverResponse = null;
        HashMap<String, String> uriParams = new HashMap<String, String>();
        uriParams.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> urlParams = new ArrayList<ParamEntity>();
        ParamSendEntity paramEntityLimit = new ParamSendEntity();
        paramEntityLimit.setParaName("after");
        paramEntityLimit.setContenBody(sj);
        urlParams.add(paramEntityLimit);
        paramEntityLimit = new ParamSendEntity();
        paramEntityLimit.setParaName("limit");
        paramEntityLimit.setContenBody(String.valueOf(limit));
        urlParams.add(paramEntityLimit);
        paramEntityLimit = new ParamSendEntity();
        paramEntityLimit.setParaName("sj");
        paramEntityLimit.setContenBody(String.valueOf(syncJob));
        urlParams.add(paramEntityLimit);
        serverResponse = queryFromCloud(uriParams, ApiUrlConstants.ALL_CHAT_ROOMS_URL, urlParams, ServerResponseGroup.class);
        if (null != serverResponse && TextUtils.equals(serverResponse.getStatus(), "0")) {
            return serverResponse.groups;
        }
        return null;
    }


    /**
     * Creates a group with the given users. On status "0" with a tempGroup, it saves the group,
     * writes a local invitation message naming chatRoomName and queues a member sync. If any of
     * those steps throws, the error is only printed and null is returned, even though the server
     * already answered with the group.
     */
    @Override
    public Group fetchChatRoomGroup(List<String> userIds, String chatRoomName) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponseGroup serverResponse = null;
        HashMap<String, String> uriParams = new HashMap<String, String>();
        uriParams.put("user_id", LoochaCookie.getLoochaUserId());
        IdList idList = new IdList();
        // Each id is parsed with Long.valueOf, so a non-numeric id throws NumberFormatException
        // before the request is sent.
        for (String id : userIds) {
            idList.ids.add(Long.valueOf(id));
        }
        serverResponse = postToCloud(uriParams, ApiUrlConstants.GROUP_URL, idList, null, ServerResponseGroup.class);
        if (null != serverResponse && TextUtils.equals(serverResponse.getStatus(), "0") && serverResponse.tempGroup != null) {
            try {
                //保存
                saveChatRoom(serverResponse.tempGroup, DatabaseHelper2.getInstance().getWritableDatabase());
                //写入邀请成员的消息并同步成员
                List<Long> longList = new ArrayList<Long>(1);
                // The new group id is the single owner whose members are pushed. tempGroup.time
                // must also parse as a long for the message timestamp.
                longList.add(Long.parseLong(serverResponse.tempGroup.id));
                ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).updateMessageTime(String.valueOf(serverResponse.tempGroup.id), LoochaApplication.getInstance().getString(R.string.create_chat_room_invite_member, chatRoomName), Long.parseLong(serverResponse.tempGroup.time));
                ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushToMembers(longList, null, true);
                return serverResponse.tempGroup;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Posts memberIds to GET_MSG_RECORD_IDS_URL for one room. On status "0" it also queues a
     * member sync for that room before returning recordidlist; otherwise it returns null.
     */
    @Override
    public RecordIDList fetchRecordIds(String chatRoomId, List<String> memberIds) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponse serverResponse = null;
        HashMap<String, String> uriParams = new HashMap<String, String>();
        uriParams.put("user_id", LoochaCookie.getLoochaUserId());
        uriParams.put("group_id", chatRoomId);
        IdList idList = new IdList();
        for (String id : memberIds) {
            idList.ids.add(Long.valueOf(id));
        }
        serverResponse = postToCloud(uriParams, ApiUrlConstants.GET_MSG_RECORD_IDS_URL, idList, null, ServerResponse.class);
        if ((serverResponse != null) && TextUtils.equals(serverResponse.getStatus(), "0")) {
            List<Long> longList = new ArrayList<Long>(1);
            longList.add(Long.parseLong(chatRoomId));
            ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushToMembers(longList, null, false);
            return serverResponse.recordidlist;
        }
        return null;
    }

    /**
     * Runs the server quit first, then local cleanup: the room row, every member row owned by it,
     * its message records, and its stick setting. If postToCloud throws, the method leaves before
     * touching local data.
     */
    @Override
    public void leaveChatRoom(String chatRoomId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", chatRoomId);
        postToCloud(params, ApiUrlConstants.QUIT_CHAT_ROOM, null, BaseServerResponse.class);
        //清理本地缓存数据
        ProcessorFactory.getProcessor(ChatRoomPresenter.class).deleteWhere("_id = ?", new String[]{chatRoomId});
        ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).deleteWhere("_owner = ?", new String[]{chatRoomId});
        ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).clearChatRecords(chatRoomId, true);
        // Toggles only when the room is stuck, so the setting ends cleared rather than flipped on
        // for a room that was never stuck.
        if (CampusSettings.isChatRoomStick(chatRoomId))
            CampusSettings.toggleChatRoomStick(chatRoomId);
    }

    /**
     * After the server accepts the join, the current user's member row in that room takes
     * nickName. Both the room id and the user id must parse as longs.
     */
    @Override
    public void joinChatRoom(String chatRoomId, String nickName) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        String userId = LoochaCookie.getLoochaUserId();
        params.put("user_id", userId);
        params.put("group_id", chatRoomId);
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("name");
        paramSendEntity.setContenBody(nickName);
        paramEntities.add(paramSendEntity);
        postToCloud(params, ApiUrlConstants.JOIN_CHAT_ROOM, null, paramEntities, ServerResponse.class);
        ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).updateMemberName(Long.parseLong(chatRoomId), Long.parseLong(userId), nickName);
    }

    /**
     * Renames on the server first. The local row and cache title are then written by
     * updateChatRoom on the database thread, so they may change after this method returns.
     */
    @Override
    public void renameChatRoom(String chatRoomId, String nickName) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", chatRoomId);
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("name");
        paramSendEntity.setContenBody(nickName);
        paramEntities.add(paramSendEntity);
        postToCloud(params, ApiUrlConstants.RENAME_CHAT_ROOM_URL, null, paramEntities, BaseServerResponse.class);
        updateChatRoom(chatRoomId, nickName);
    }

    /**
     * After the server add, each id becomes a local member row of the room, and a member sync is
     * then queued for that room.
     */
    @Override
    public void inviteChatRoomMembers(String chatRoomId, List<String> ids) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", chatRoomId);
        IdList idList = new IdList();
        for (String id : ids) {
            idList.ids.add(Long.valueOf(id));
        }
        postToCloud(params, ApiUrlConstants.CHAT_ROOM_ADD_MEMBERS_URL, idList, null, BaseServerResponse.class);
        for (Long id : idList.ids) {
            ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).addMember(Long.parseLong(chatRoomId), id);
        }
        List<Long> subscribers = new ArrayList<Long>(1);
        subscribers.clear();
        subscribers.add(ConvertUtil.stringToLong(chatRoomId));
        ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushToMembers(subscribers, null, false);
    }

    /**
     * The members go locally only after the server took the removal.
     */
    @Override
    public void removeMembers(String chatRoomId, List<String> memberIds) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", chatRoomId);
        // Ids are parsed before the request, so a non-numeric id throws before anything is sent.
        IdList idList = new IdList();
        for (String id : memberIds) {
            idList.ids.add(Long.valueOf(id));
        }
        postToCloud(params, ApiUrlConstants.CHAT_ROOM_REMOVE_MEMBERS_URL, idList, null, BaseServerResponse.class);
        for (Long id : idList.ids) {
            ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).removeMember(Long.parseLong(chatRoomId), id);
        }
        // Notifies once after the whole loop rather than once per removed member.
        ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).notifyDataChanged();
    }

    /**
     * Writes one server group. A group whose disabled field is the string "true" is deleted by
     * _id, and any other value, including null, is upserted. receiveMsg, when present, also sets
     * the no-disturb flag: 1 sets it, any other number clears it, and null leaves it unchanged.
     */
    public void saveChatRoom(Group serverChatRoom, SQLiteDatabase db) throws Exception {
        String where = "_id=?";
        String[] whereArgs = {serverChatRoom.getId()};
        // 已停用的群聊从本地删除
        if (!TextUtils.equals(serverChatRoom.disabled, "true")) {
            DatabaseHelper2.upsert(db, getTableName(), toContentValues(serverChatRoom), where, whereArgs);
        } else {
            db.delete(getTableName(), where, whereArgs);
        }
        if (serverChatRoom.receiveMsg != null) {
            CampusSettings.setChatRoomNoDisturb(serverChatRoom.id, serverChatRoom.receiveMsg == 1);
        }
    }

    /**
     * Re-applies stick order on the database thread. Every room's _up_time is zeroed, then each
     * stuck room's row is rewritten from values read before the reset, marked visible and copied
     * into the room cache. All writes share one transaction; if nothing is stuck, nothing is
     * written or notified.
     */
    @Override
    public void clearChatRooms() {
        DatabaseTask databaseTask = new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                List<String> cacheList = CampusSettings.getCachedList("chat_room_stick");
                StringBuffer stringBuffer = new StringBuffer();
                boolean first = true;
                // Builds a comma list from the stuck ids, skipping empty entries. For example,
                // ["12", "", "34"] gives "12,34", which queryRoomsByIds places inside an IN
                // clause.
                for (String id : cacheList) {
                    if (!TextUtils.isEmpty(id)) {
                        if (first) {
                            first = false;
                        } else {
                            stringBuffer.append(",");
                        }
                        stringBuffer.append(id);
                    }
                }
                String ids = stringBuffer.toString();
                if (!TextUtils.isEmpty(ids)) {
                    // Reads the rows through the readable database before the transaction opens,
                    // so the values restored below predate the _up_time reset.
                    List<CacheChatRoom> chatRooms = queryRoomsByIds(ids);
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ChatRoomCacheProcessor chatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                    try {
                        db.beginTransaction();

                        ContentValues contentValues = new ContentValues();
                        // _up_time is the first sort key in queryChatRooms. Zeroing it on every
                        // row (no where clause) removes that ordering before the stuck rooms are
                        // rewritten.
                        contentValues.put("_up_time", 0);
                        db.update(getTableName(), contentValues, null, null);

                        for (CacheChatRoom chatRoom : chatRooms) {
                            ContentValues values = chatRoom.fillContentValues(null, null);
                            values.put("_visibility", CacheChatRoom.CHAT_ROOM_VISIABLE);
                            db.update(getTableName(), values, "_id=?", new String[]{String.valueOf(chatRoom.getId())});

                            // A failed cache save for one room is only printed, so the remaining
                            // rooms and the transaction still go through.
                            try {
                                chatRoomCacheProcessor.saveChatRoomCache(chatRoom, db);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Without setTransactionSuccessful, the endTransaction in finally rolls
                        // back every update, including the _up_time reset.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    chatRoomCacheProcessor.notifyCacheChanged();
                    notifyDataChanged();
                }
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        // Sets priority -1 before runOnDbThread queues the task. Every DatabaseTask in this class
        // uses the same value.
        databaseTask.setPriority(-1);
        runOnDbThread(databaseTask);
    }

    /**
     * Loads every room whose _id is listed in ids, a comma-separated string used as-is inside IN
     * (...). No match gives an empty list, and the cursor is closed before returning.
     */
    List<CacheChatRoom> queryRoomsByIds(String ids) {
        List<CacheChatRoom> chatRooms = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();

        String selection = "_id IN (" + ids + ")";
        Cursor cursor = database.query(getTableName(), null, selection, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CacheChatRoom chatRoom = new CacheChatRoom();
                    chatRoom.fromCursor(cursor);
                    chatRooms.add(chatRoom);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return chatRooms;
    }

    /**
     * Leaves the _chat_room row in place. On the database thread, it records the room's current
     * stick state as _top_up, 1 or 0, on the cache entry addressed by roomId and 9, then notifies
     * observers.
     */
    @Override
    public void deleteChatRoom(final String roomId) {
        DatabaseTask databaseTask = new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                boolean stick = CampusSettings.isChatRoomStick(roomId);
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_top_up", stick ? 1 : 0);
                ChatRoomCacheProcessor chatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                chatRoomCacheProcessor.updateCacheValues(roomId, 9, values, db);
                notifyDataChanged();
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
     * Uses a fresh CacheChatRoom only as a converter, mapping the server group into column values
     * through fillContentValues(null, serverGroup).
     */
    private ContentValues toContentValues(Group serverGroup) {
        CacheChatRoom chatRoom = new CacheChatRoom();
        return chatRoom.fillContentValues(null, serverGroup);
    }

    /**
     * Returns the row with that _id as a CacheChatRoom, or null when there is none. The cursor is
     * closed in finally on every path.
     */
    @Override
    public CacheChatRoom getCacheChatRoom(String id) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String sql = "_id=?";
        String[] args = {id};
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, sql, args, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                CacheChatRoom chatRoom = new CacheChatRoom();
                chatRoom.fromCursor(cursor);
                return chatRoom;
            }
            cursor.moveToFirst();
            CacheChatRoom chatRoom = new CacheChatRoom();
            chatRoom.fromCursor(cursor);
            return chatRoom;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Notifies observers of URI_CHAT_ROOM and then the room cache. Always returns false.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.URI_CHAT_ROOM, null);
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).notifyCacheChanged();
        return false;
    }

    /**
     * Used by every query and write here that calls getTableName. The raw SQL in queryChatRooms
     * and buildChatMemberIds names _chat_room directly, so renaming the table means editing those
     * strings too.
     */
    @Override
    public String getTableName() {
        return "_chat_room";
    }

    @Override
    protected String getUserId() {
        return LoochaCookie.getLoochaUserId();
    }

    @Override
    protected Class<Group> getEntityClass() {
        return Group.class;
    }

    /**
     * Save failures are only logged, so a fetched group is still returned. group.manager is
     * dereferenced, so a loaded group must carry one. The manager gets a plain member push; any
     * other user gets one carrying a type 4 ChatPush.
     */
    public Group loadGroup(String id) {
        Group group = null;
        try {
            // The base class does the fetch. A null result returns at once, before any save or
            // member push.
            group = (Group) super.loadEntityById(id);
            if (group == null) {
                return null;
            }
            // A save failure lands in the catch below, so group keeps its value and the member
            // push still runs.
            saveChatRoom(group, DatabaseHelper2.getInstance().getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (group != null) {
            List<Long> ownerIds = new ArrayList<Long>();
            // The group id, parsed as a long, is the single owner whose member list is pushed.
            ownerIds.add(Long.parseLong(group.getId()));
            if (TextUtils.equals(group.manager.id, LoochaCookie.getLoochaUserId())) {
                ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushToMembers(ownerIds, null, false);
            } else {
                ChatPush chatPush = new ChatPush();
                chatPush.type = 4;
                chatPush.userId = group.manager.id;
                chatPush.ownerId = Long.parseLong(group.id);
                ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushToMembers(ownerIds, chatPush, false);
            }
        }
        return group;
    }

    /**
     * Static page loader for chat rooms. It holds no outer reference, so it reaches the processor
     * through ProcessorFactory and casts it to ChatRoomProcessor to plug this processor's fetch,
     * store and notify into KeyedPageLoader.
     */
    static class ChatRoomSyncTask extends KeyedPageLoader {

        /**
         * Sent as the sj parameter of each page request and passed on to member throttling after
         * the load. It stays 1 unless onThrottled sets it.
         */
        public int syncJob = 1;
        /**
         * Set only by the push constructor. When both the ids and the push are non-null,
         * onItemsLoaded forwards the push to member sync instead of throttling.
         */
        List<Long> chatRoomIds;
        ChatPush push;

        /**
         * keyedQuery, supplied by the loader, becomes the after cursor of fetchChatRooms.
         */
        @Override
        public QueryCollection queryPage(String keyedQuery, String sj, int limit) throws Exception {
            return fetchChatRoomPage(keyedQuery, sj, limit);
        }

        public ChatRoomSyncTask() {

        }

        public ChatRoomSyncTask(List<Long> chatRoomIds, ChatPush push) {
            this.chatRoomIds = chatRoomIds;
            this.push = push;
        }

        /**
         * The key includes the current user id, so each account keeps its own paging entry.
         */
        @Override
        public String getCacheKey() {
            return "_sync_chat_room_" + LoochaCookie.getLoochaUserId();
        }

        public Groups fetchChatRoomPage(String keyedQuery, String sj, int limit) throws Exception {
            return ((ChatRoomProcessor) ProcessorFactory.getProcessor(ChatRoomPresenter.class)).fetchChatRooms(keyedQuery, limit, syncJob);
        }

        @Override
        public void storeItems(SQLiteDatabase db, List items) throws Exception {
            ((ChatRoomProcessor) ProcessorFactory.getProcessor(ChatRoomPresenter.class)).saveEntities(items, db);
        }

        @Override
        public void notifyChanged() throws Exception {
            ((ChatRoomProcessor) ProcessorFactory.getProcessor(ChatRoomPresenter.class)).notifyDataChanged();
        }

        /**
         * After the base handling, stick order is re-applied through clearChatRooms. When a push
         * is present, type 9 goes to pushMember and type 6 to updatePublisher, which refreshes the
         * room's publisher columns.
         */
        @Override
        public void onItemsLoaded(int returnCount) {
            super.onItemsLoaded(returnCount);
            ProcessorFactory.getProcessor(ChatRoomPresenter.class).clearChatRooms();
            if (push != null) {
                if (push.type == 9)
                    ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushMember(push);
                else if (push.type == 6) {
                    ((ChatRoomProcessor) ProcessorFactory.getProcessor(ChatRoomPresenter.class)).updatePublisher(push);
                }
            }
            // A push run with room ids forwards the push to member sync for those rooms. Any other
            // run, including a push with null ids, throttles member sync with this task's syncJob.
            if (chatRoomIds != null && push != null)
                ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).pushToMembers(chatRoomIds, push, false);
            else
                ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).throttle(syncJob);
        }

        /**
         * Returning true marks this loader as needing a logged-in user, and getUserId below
         * supplies which one.
         */
        @Override
        public boolean requiresLogin() {
            return true;
        }

        @Override
        protected String getUserId() {
            return LoochaCookie.getLoochaUserId();
        }
    }

    /**
     * Writes the name locally on the database thread. A Group holding only id and name goes
     * through saveChatRoom, which upserts because disabled is null and leaves no-disturb alone
     * because receiveMsg is null. The cache entry for roomId and 9 then gets _title set to name.
     */
    @Override
    public void updateChatRoom(final String roomId, final String name) {
        DatabaseTask databaseTask = new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                Group group = new Group();
                group.id = roomId;
                group.name = name;
                saveChatRoom(group, db);
                ContentValues values = new ContentValues();
                values.put("_title", name);
                ChatRoomCacheProcessor chatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                chatRoomCacheProcessor.updateCacheValues(roomId, 9, values, db);
                notifyDataChanged();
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
     * Copies the cached member push.userId of room push.ownerId into the room row's _publisher_id,
     * _publisher_avatar and _publisher_name. The member must be cached, since its fields are read
     * directly. Observers are notified only when the update hit a row.
     */
    public void updatePublisher(final ChatPush push) {
        DatabaseTask databaseTask = new DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                // push.userId is a string, converted by stringToLong for the lookup. For example,
                // ownerId 12 with userId "34" reads member 34 of room 12 and writes it into row
                // _id 12.
                CacheChatRoomMember member = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).getCacheMember(push.ownerId, ConvertUtil.stringToLong(push.userId));
                ContentValues values = new ContentValues();
                values.put("_publisher_id", Long.valueOf(member.getuId()));
                values.put("_publisher_avatar", member.avatar);
                values.put("_publisher_name", member.name);
                int rows = db.update(getTableName(), values, "_id=?", new String[]{String.valueOf(push.ownerId)});
                if (rows > 0) notifyDataChanged();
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
     * Despite the name, this reads members, not messages. It returns members of the room with
     * _disabled = 'false', other than the current user, optionally filtered by question. An empty
     * room id returns null, and the caller owns and must close the cursor.
     */
    @Override
    public Cursor queryChatRoomMessages(String chatRoomId, String question) {
        if (TextUtils.isEmpty(chatRoomId)) return null;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String userId = String.valueOf(LoochaCookie.getLoochaUserId());
        String sql = "select * from _chat_room_member where 1 = 1 and _disabled = 'false' and _owner = ? and _uid != ?";
        String[] selectionArgs;
        if (!TextUtils.isEmpty(question)) {
            sql += " and (_pinyin like ? or _nick like ?)";
            // question is matched as a substring of either _pinyin or _nick. For example, "li"
            // becomes "%li%", bound to both placeholders, so the args grow from two to four.
            String pattern = "%" + question + "%";
            selectionArgs = new String[]{chatRoomId, userId, pattern, pattern};
        } else {
            selectionArgs = new String[]{chatRoomId, userId};
        }
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * Builds, per room, the newest _update among its member rows, either for the given rooms or
     * for all when ownerIds is null or empty. Any exception, an empty result or a null cursor
     * gives null.
     */
    @Override
    public ChatMemberIds buildChatMemberIds(List<Long> ownerIds) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = null;
            String joinWhere = "";
            if (ownerIds != null && !ownerIds.isEmpty()) {
                // For example, ids [5, 7] become " and updateTime._owner in (5, 7) ", appended
                // after the WHERE clause's updateTime._owner term.
                String ids = " and updateTime._owner in (";
                for (int i = 0; i < ownerIds.size(); i++) {
                    ids += String.valueOf(ownerIds.get(i));
                    if (i != ownerIds.size() - 1) {
                        ids += ", ";
                    }
                }
                ids += ") ";
                joinWhere += ids;
            }
            // The inner query left-joins every room with its members and groups by room id,
            // yielding _owner and max(_update) as _time. A room without members still appears.
            sql = "select updateTime.* from (select cr._id as _owner , max(_update) as _time from _chat_room as cr left join _chat_room_member as crm on crm._owner=cr._id  group by cr._id) as updateTime left join _chat_room as cr where cr._id=updateTime._owner and updateTime._owner "
                    + joinWhere;
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            ChatMemberIds chatMemberIds = new ChatMemberIds();
            cursor.moveToFirst();
            do {
                // Each row's _owner and _time become one ChatMemberId, added in cursor order.
                String owner = cursor.getString(cursor.getColumnIndex("_owner"));
                Long time = cursor.getLong(cursor.getColumnIndex("_time"));
                if (time == null) time = (long) 0;
                ChatMemberId chatMemberId = new ChatMemberId();
                chatMemberId.ownerId = Integer.parseInt(owner);
                chatMemberId.time = time;
                chatMemberIds.getList().add(chatMemberId);
            } while (cursor.moveToNext());
            return chatMemberIds;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Posts the QR code to CHAT_ROOM_QUALIFICATION. With any non-null response, it queues a sync
     * for the room carrying a type 2 push and returns the response status as an int. A null
     * response returns -1, and a non-numeric status throws NumberFormatException.
     */
    @Override
    public int getChatRoomMemberCount(String chatRoomId, String qrCode) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponse serverResponse = null;
        int code = -1;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("qrcode", qrCode);
        serverResponse = postToCloud(params, ApiUrlConstants.CHAT_ROOM_QUALIFICATION, null, null, ServerResponse.class);
        if ((serverResponse != null)) {
            List<Long> ownerIds = new ArrayList<Long>(1);
            ChatPush chatPush = new ChatPush();
            // chatRoomId must parse as a long. It becomes both the push owner and the single id to
            // sync.
            chatPush.ownerId = Long.parseLong(chatRoomId);
            chatPush.type = 2;
            ownerIds.add(chatPush.ownerId);
            pushToChatRoom(ownerIds, chatPush);
            code = Integer.parseInt(serverResponse.getStatus());
        }
        return code;
    }

    /**
     * Builds the room list cursor, one row per room. The inner query joins each room with its
     * messages and each sender's name and nick, keeping rooms that are visible or whose
     * _publisher_id is the current user. The outer query counts the room's messages with _unread=1
     * as _unread, and rows sort by _up_time, message time, then _update_time, all descending. If
     * rawQuery throws, null is returned; otherwise the caller closes the cursor.
     */
    @Override
    public Cursor queryChatRooms() {
        String sql = " SELECT COUNT(message2._id) AS _unread,  room2.*   FROM (SELECT message._time AS _message_time, message._conversation_text, message._text_message, message._uid, message._name AS _pub_name, message._nick AS _pub_nick, room.*         FROM _chat_room AS room         LEFT JOIN (SELECT msg._id, msg._owner_id, msg._time, msg._conversation_text, msg._text_message, meb._uid, meb._name, meb._nick                    FROM _chat_room_message_v2 msg                     LEFT JOIN (SELECT _uid, _owner, _name, _nick FROM _chat_room_member) meb                    ON msg._publisher_id=meb._uid AND msg._owner_id=meb._owner ) AS message         ON room._id=message._owner_id         WHERE room._visibility=1 OR room._publisher_id=?         GROUP BY room._id) AS room2    LEFT JOIN _chat_room_message_v2 AS message2   ON room2._id=message2._owner_id AND message2._unread=1   GROUP BY room2._id    ORDER BY room2._up_time DESC, room2._message_time DESC, room2._update_time DESC ";

        Cursor cursor = null;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            cursor = db.rawQuery(sql, new String[]{LoochaCookie.getLoochaUserId()});
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Update only: marks an existing row visible and, when flag is non-null, sets _at_flag; a
     * missing row is not created. It writes through the caller's db, so it can share the caller's
     * transaction.
     */
    @Override
    public void saveChatRoomsToDb(SQLiteDatabase db, String _id, String flag) {
        ContentValues values = new ContentValues();
        if (flag != null) {
            values.put("_at_flag", flag);
        }
        values.put("_visibility", CacheChatRoom.CHAT_ROOM_VISIABLE);
        db.update(getTableName(), values, "_id=?", new String[]{_id});
    }

    /**
     * Also update only: writes the bean's values back to its row by id, with no insert when the
     * row is absent.
     */
    @Override
    public void cacheChatRoom(CacheChatRoom chatRoom) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = chatRoom.fillContentValues(null, null);
        db.update(getTableName(), values, "_id=?", new String[]{String.valueOf(chatRoom.getId())});
    }

    /**
     * Returns an open cursor for the row through DatabaseHelper2.rawQuery, and the caller must
     * close it.
     */
    @Override
    public Cursor queryChatRoomById(String id) {
        String sql = "select * from " + getTableName() + " where _id=?";
        String[] selectionArgs = {id};
        return DatabaseHelper2.getInstance().rawQuery(sql, selectionArgs);
    }

    /**
     * Sends the room id as the qrcode parameter of CHAT_ROOM_INFO. Status "0" returns
     * chatRoomInfo; anything else, or a null response, gives null.
     */
    @Override
    public ChatRoomInfo fetchChatRoomInfo(final String chatRoomId) throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponseChatRoom serverResponse = null;
        HashMap<String, String> uriParams = new HashMap<String, String>();
        uriParams.put("user_id", LoochaCookie.getLoochaUserId());
        uriParams.put("qrcode", chatRoomId);
        serverResponse = queryFromCloud(uriParams, ApiUrlConstants.CHAT_ROOM_INFO, null, ServerResponseChatRoom.class);
        if ((null != serverResponse) && TextUtils.equals(serverResponse.getStatus(), String.valueOf("0"))) {
            return serverResponse.chatRoomInfo;
        }
        return null;
    }

    /**
     * True when a local row with this _id exists. The cursor is closed on every path.
     */
    @Override
    public boolean hasChatRoom(String chatRoomId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String sql = "select * from " + getTableName() + " where _id=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{chatRoomId});
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the _publisher_name column of the room row, or null when no row exists.
     */
    @Override
    public String getChatRoomTitle(String id) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String[] selectionArgs = {id};
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, "_id=? ", selectionArgs, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("_publisher_name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Returns the _publisher_id column of the room row, read as a string, or null when no row
     * exists.
     */
    @Override
    public String getChatRoomName(String id) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String[] selectionArgs = {id};
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, "_id=? ", selectionArgs, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_publisher_id");
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * The same local existence check as hasChatRoom, keyed by a long id turned into a string.
     */
    @Override
    public boolean isChatRoomMember(long chatRoomId) {
        String rawSQL = "select * from " + getTableName() + " where _id=?";
        SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(rawSQL, new String[]{String.valueOf(chatRoomId)});
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the room row's _name column, or null when no row exists.
     */
    @Override
    public String getChatRoomIcon(String chatRoomId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String[] selectionArgs = {chatRoomId};
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, "_id=? ", selectionArgs, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("_name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns _name when it is non-empty, else _local_name, which may itself be null or empty.
     * Returns null when no row exists.
     */
    @Override
    public String getChatRoomDescription(String chatRoomId) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        String[] selectionArgs = {chatRoomId};
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, "_id=? ", selectionArgs, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (cursor.moveToFirst()) {
                String temp1 = cursor.getString(cursor.getColumnIndex("_name"));
                String temp2 = cursor.getString(cursor.getColumnIndex("_local_name"));
                if (!TextUtils.isEmpty(temp1)) {
                    return temp1;
                } else {
                    return temp2;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
