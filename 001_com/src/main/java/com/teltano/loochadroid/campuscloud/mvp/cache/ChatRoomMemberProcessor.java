/*
 * Keeps the local SQLite table of chat room members in step with the server and turns member
 * events into chat room text. MemberSyncTask builds member id requests, posts them to the server
 * in batches of up to ten rooms, and hands each ChatRoomMembers result to enqueueQueryPaged
 * together with the push that caused it. onQueried takes a queried member collection and schedules
 * a RoomInfoSyncTask for every distinct room in it. When a ChatPush is attached, onQueried also
 * formats a system line and stores it through updateMessageTime. RoomInfoSyncTask reads each
 * room's enabled members, rebuilds its composite avatar and fallback title, and writes the room
 * back. The static avatarsByRoom map is shared by all instances and remembers, per room, the
 * avatar URLs last used to build the room picture.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.ChatRoomMessageDispatcher;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponseCampusGroup;
import com.teltano.loochadroid.model.server.campus.ChatMemberId;
import com.teltano.loochadroid.model.server.campus.ChatMemberIds;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.model.server.campus.ChatRoomMembers;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.GroupAvatarLoader;
import com.teltano.loochadroid.utils.PathInfo;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoomMemberProcessor extends NewBaseProcessor<ChatRoomMember> implements ChatRoomMemberPresenter {
    /**
     * One reusable task for throttled syncs, created lazily by onThrottled and dropped by
     * onRefresh. It is built with the no-argument constructor, so its ids, push and fromCreate
     * stay at their defaults.
     */
    private MemberSyncTask syncTask;

    /**
     * Room id to the list of member avatar URLs last seen for that room. RoomInfoSyncTask compares
     * the new list against it to decide whether the composite avatar must be rebuilt, and replaces
     * the entry when it differs.
     */
    private static Map<String, List<String>> avatarsByRoom = new HashMap<String, List<String>>();

    public ChatRoomMemberProcessor() {
    }

    @Override
    public synchronized void onThrottled(int syncJob) {

        Log.d("DataSync", "sync chat room member - syncJob: " + syncJob);
        if (syncTask == null) {
            syncTask = new MemberSyncTask();
        }
        syncTask.syncJob = syncJob;
        ThreadPool.getInstance().execute(syncTask);
    }

    @Override
    public synchronized void onRefresh() {
        // Clearing the reference makes the next onThrottled build a fresh task instead of reusing
        // the old one.
        syncTask = null;
    }

    @Override
    public void pushToMembers(List<Long> ids, ChatPush push, boolean fromCreate) {
        // Each push gets its own task. This keeps ids, push and fromCreate of concurrent pushes
        // apart, unlike the shared throttled task.
        ThreadPool.getInstance().execute(new MemberSyncTask(ids, push, fromCreate));
    }

    @Override
    public ChatRoomMembers fetchChatRoomMembers(ChatMemberIds chatRoomMemberIds) throws ConnectException, HttpException, HttpRequestStatusException {
        ChatRoomMembers chatRoomMembers = null;
        if (chatRoomMemberIds != null && chatRoomMemberIds.getList().size() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            ServerResponseCampusGroup result = postToCloud(params, ApiUrlConstants.tempSpaceMemberAdd, chatRoomMemberIds, null, ServerResponseCampusGroup.class);
            if (result != null && TextUtils.equals(result.getStatus(), "0")) {
                chatRoomMembers = result.chatRoomMembers;
            }
        }
        return chatRoomMembers;
    }

    @Override
    public Cursor queryMembers(String groupId) {
        // _disabled is compared as the text 'false', so only enabled members are returned, oldest
        // _time first. The caller owns the cursor and must close it.
        String sql = "select * from " + getTableName() + " where _owner=? and _disabled='false' order by _time";
        String[] selectIdObject = new String[]{groupId};
        return DatabaseHelper2.getInstance().rawQuery(sql, selectIdObject);
    }

    @Override
    public void insertOrUpdate(ChatRoomMember member, SQLiteDatabase db) throws Exception {
        String whereArgs[] = new String[]{String.valueOf(member.owner), String.valueOf(member.uId)};
        DatabaseHelper2.upsert(db, getTableName(), toContentValues(member), "_owner=? AND _uid=?", whereArgs);
    }

    /**
     * Builds a map from user id to display name for the room's enabled members only. It returns
     * null, not an empty map, when the room has no rows. If a user id appears twice, the later row
     * wins.
     */
    private Map<Long, String> getEnabledMemberNames(String chatRoomId) {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            String[] selectionArgs = new String[]{chatRoomId, "false"};
            cursor = database.query(getTableName(), null, "_owner=? and _disabled=?", selectionArgs, null, null, null);
            if (cursor == null)
                return null;
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Map<Long, String> members = new HashMap<Long, String>(cursor.getCount());
                do {
                    CacheChatRoomMember member = new CacheChatRoomMember();
                    member.fromCursor(cursor);
                    members.put(member.getuId(), member.getDisplayName());
                } while (cursor.moveToNext());
                return members;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same as the enabled-only lookup but without the _disabled filter. Names of members already
     * marked disabled can therefore still be resolved when formatting an event.
     */
    public Map<Long, String> getMemberNames(String chatRoomId) {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            String[] selectionArgs = new String[]{chatRoomId};
            cursor = database.query(getTableName(), null, "_owner=?", selectionArgs, null, null, null);
            if (cursor == null)
                return null;
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Map<Long, String> members = new HashMap<Long, String>(cursor.getCount());
                do {
                    CacheChatRoomMember member = new CacheChatRoomMember();
                    member.fromCursor(cursor);
                    members.put(member.getuId(), member.getDisplayName());
                } while (cursor.moveToNext());
                return members;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void onQueried(QueryCollection<ChatRoomMember> collection) {
        List<ChatRoomMember> members = collection.getList();
        if (members == null || members.isEmpty()) {
            return;
        }
        int size = members.size();
        // Collects each distinct room id once, as text, in first-seen order. Members from rooms 4,
        // 4 and 9 give ["4","9"].
        List<String> owners = new ArrayList<String>();
        ChatRoomMember u;
        for (int i = 0; i < size; i++) {
            u = members.get(i);
            if (!owners.contains(String.valueOf(u.owner))) {
                owners.add(String.valueOf(u.owner));
            }
        }
        // The array is created as String[], so the cast in the notifyMembers call below succeeds
        // even though the variable is typed Object[].
        Object temp[] = new String[owners.size()];
        for (int i = 0; i < owners.size(); i++) {
            temp[i] = owners.get(i);
        }
        // The fromCreate flag of a fetched collection becomes onlyUpdateAvatar. It decides whether
        // RoomInfoSyncTask saves the whole room or updates only selected columns.
        notifyMembers(collection instanceof ChatRoomMembers ? ((ChatRoomMembers) collection).fromCreate : false, (String[]) temp);
        if (collection instanceof ChatRoomMembers && ((ChatRoomMembers) collection).cp != null) {
            final ChatPush push = ((ChatRoomMembers) collection).cp;
            List<Long> ids = push.ids;
            // Two lookups are made: all known names (including disabled) to name the actors, and
            // enabled names only to list who is still in the room.
            Map<Long, String> memberNames = getMemberNames(String.valueOf(push.ownerId));
            Map<Long, String> Full_members = getEnabledMemberNames(String.valueOf(push.ownerId));
            List<Long> usrIds = null;
            List<String> other_members = null;
            String exitNames = "";
            String userName = "", roomName = push.name, name = "", groupId = "", result = "";
            String[] temp2 = null;
            long time = -1;
            if (!TextUtils.isEmpty(push.userId)) {
                userName = memberNames.get(Long.parseLong(push.userId));
            }
            // Maps each pushed id to its name. For ids 5 and 7 named Ann and Bo, name becomes
            // "Ann,Bo". With no ids, the single empty entry makes name "".
            if (ids != null) {
                temp2 = new String[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    temp2[i] = memberNames.get(ids.get(i));
                }
            } else {
                temp2 = new String[]{""};
            }
            // The line is filed under the room of the first fetched member, not under
            // push.ownerId.
            groupId = String.valueOf(members.get(0).owner);
            Context context = LoochaApplication.getInstance();
            try {
                // A push time that is not a number, or is zero or negative, falls back to the
                // SNTP-corrected current time.
                time = Long.parseLong(push.time);
                if (time <= 0) {
                    time = SntpTimeService.getInstance().getCurrentTime();
                }
            } catch (Exception ex) {
                time = SntpTimeService.getInstance().getCurrentTime();
            }
            name = TextUtils.join(",", temp2);
            int i = 0;
            // Each handled type sets result. Some types also clear name so the pushed names are
            // not put in front of the text. Any type not listed returns here, so no line is
            // written.
            switch (push.type) {
                case 1:
                    i = R.string.chat_room_member_add;
                    result = context.getString(i);
                    break;
                case 2:
                    // Lists every enabled member except the current user after the
                    // chat_room_join_by_qrcode text.
                    usrIds = new ArrayList<Long>(1);
                    usrIds.add(Long.parseLong(LoochaCookie.getLoochaUserId()));
                    other_members = diffMemberNames(Full_members, usrIds);
                    i = R.string.chat_room_join_by_qrcode;
                    result = context.getString(i) + TextUtils.join(",", other_members);
                    break;
                case 3:
                    // The inviter is shown as str_you when push.userId is the current user,
                    // otherwise by stored name. The invited names go inside the text, so name is
                    // cleared.
                    result = context.getString(R.string.chat_room_invite_add, TextUtils.equals(push.userId, LoochaCookie.getLoochaUserId()) ? context.getString(R.string.str_you) : memberNames.get(Long.parseLong(push.userId)), name);
                    name = "";
                    break;
                case 4:
                    // Formats chat_room_invite_add with the pushing user and str_you. The enabled
                    // members other than those two are appended through chat_room_other_member
                    // only when that list is not empty.
                    exitNames = context.getString(R.string.chat_room_invite_add, memberNames.get(Long.parseLong(push.userId)), context.getString(R.string.str_you));

                    usrIds = new ArrayList<Long>();
                    usrIds.add(Long.parseLong(LoochaCookie.getLoochaUserId()));
                    usrIds.add(Long.parseLong(push.userId));
                    other_members = diffMemberNames(Full_members, usrIds);
                    if (!TextUtils.isEmpty(TextUtils.join(",", other_members))) {
                        result = exitNames + context.getString(R.string.chat_room_other_member, TextUtils.join(",", other_members));
                    } else {
                        result = exitNames;
                    }
                    name = "";
                    break;
                case 7:
                    // 如果是聊天室移除成员
                    if (TextUtils.equals(String.valueOf(push.userId), LoochaCookie.getLoochaUserId())) {
                        result = context.getString(R.string.chat_room_root_kick, name);
                        name = "";
                    } else {
                        result = context.getString(R.string.chat_room_other_be_kicked, userName, push.name);
                        name = "";
                    }
                    break;
                case 9:
                    i = R.string.chat_room_be_kicked;
                    result = context.getString(i, userName);
                    name = "";
                    break;
                case 5:
                    i = R.string.chat_room_exit;
                    result = context.getString(i);
                    break;
                case 6:
                    // For someone other than the current user, the member's display name is read
                    // from the member table through getCacheMember.
                    if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), push.userId)) {
                        CacheChatRoomMember member = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).getCacheMember(push.ownerId, Long.parseLong(push.userId));
                        result = context.getString(R.string.chat_room_root_exit_owner_not_self, roomName, member.getDisplayName());
                    } else {
                        result = context.getString(R.string.chat_room_root_exit_owner_self, roomName);
                    }
                    name = "";
                    break;
                default:
                    return;
            }
            String levelCompBlank = " ";
            // The final text is name, a space, then result. For case 1 with Ann and Bo it is
            // "Ann,Bo " followed by the chat_room_member_add text. Where name was cleared, the
            // text starts with the space.
            name = name + levelCompBlank + result;
            ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).updateMessageTime(groupId, name, time);
        }
    }

    /**
     * 差集
     *
     * @param all  所有人员
     * @param temp 需要排除的人员id
     */
    private List<String> diffMemberNames(Map<Long, String> all, List<Long> temp) {
        // Returns null when the map is null. Otherwise it returns the names whose ids are not in
        // the exclusion list, which is treated as empty when null. The order follows HashMap
        // iteration, so it is not stable. For {1:Ann, 2:Bo, 3:Cy} minus [2], the result is Ann and
        // Cy in map order.
        List<String> names = null;
        if (all != null) {
            Set<Long> allIds = all.keySet();
            if (allIds != null) {
                if (temp == null)
                    temp = new ArrayList<Long>();
                names = new ArrayList<String>();
                for (Long l : allIds) {
                    if (!temp.contains(l))
                        names.add(all.get(l));
                }
            }
        }
        return names;
    }

    @Override
    public void notifyMembers(boolean onlyUpdateAvatar, String... ids) {
        // The rebuild runs on the thread pool, so the caller returns before the room avatar and
        // title are written.
        ThreadPool.getInstance().execute(new RoomInfoSyncTask(onlyUpdateAvatar, ids));
    }

    /**
     * For each room id, this task regenerates the composite avatar and the fallback title from
     * that room's enabled members. It then saves the room and wakes the pending message queue.
     */
    static class RoomInfoSyncTask extends DatabaseTasks.DatabaseTask {
        private String[] ids;
        private boolean onlyUpdateAvatar;

        public RoomInfoSyncTask(boolean onlyUpdateAvatar, String... ids) {
            this.ids = ids;
            this.onlyUpdateAvatar = onlyUpdateAvatar;
            // Priority is set to 0 when the task is built.
            setPriority(0);
        }

        @Override
        public String getUserId() {
            return LoochaCookie.getLoochaUserId();
        }

        @Override
        public boolean execute() throws Exception {
            String groupId;
            ChatRoomPresenter chatRoomPresenter = ProcessorFactory.getProcessor(ChatRoomPresenter.class);
            for (String id : ids) {
                groupId = id;
                // The factory result is cast to this class to reach queryMembers. The registered
                // ChatRoomMemberPresenter must therefore be a ChatRoomMemberProcessor.
                Cursor cursor = ((ChatRoomMemberProcessor) ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class)).queryMembers(groupId);
                try {
                if (cursor != null && cursor.moveToFirst()) {
                    // The room is read from the chat room presenter's cache. Name, avatar and
                    // local_name are changed on this object and then written back.
                    CacheChatRoom room = chatRoomPresenter.getCacheChatRoom(groupId);
                    List<PathInfo> paths = new ArrayList<PathInfo>(9);
                    String name = null;
                    String display = null;
                    int i = 0;
                    do {
                        // 群头像最多取前9个成员
                        if (i < 9) {
                            PathInfo info = new PathInfo();
                            info.setUrl(cursor.getString(cursor.getColumnIndex("_avatar")));
                            info.setPath(cursor.getString(cursor.getColumnIndex("_uid")));
                            paths.add(info);
                        }
                        i++;
                        // A fallback title is built only for rooms without their own name. Display
                        // names shorter than 18 characters are appended after a comma, and a
                        // longer one adds "..." instead. Ann, Bo, then a 20-character name, then
                        // Cy gives "Ann,Bo...,Cy".
                        if (TextUtils.isEmpty(room.name)) {
                            CacheChatRoomMember member = new CacheChatRoomMember();
                            member.fromCursor(cursor);
                            display = member.getDisplayName();
                            if (name == null) {
                                name = display;
                            } else {
                                if (display.length() < 18) {
                                    name += "," + display;
                                } else {
                                    name += "...";
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                    ContentValues values = new ContentValues();
                    if (paths.size() > 0) {
                        List<String> oldPaths = avatarsByRoom.get(groupId);
                        // Creates and registers an empty URL list the first time a room is seen,
                        // so the first comparison always reports a change.
                        if (oldPaths == null) {
                            oldPaths = new ArrayList<String>();
                            avatarsByRoom.put(groupId, oldPaths);
                        }
                        // The avatar is rebuilt when the stored path is empty, the file is
                        // missing, or the member URL list changed. Because of short-circuiting,
                        // the remembered URL list is refreshed only when an avatar file already
                        // exists.
                        if (TextUtils.isEmpty(room.avatar) || !new File(room.avatar).exists() || updateAvatarList(oldPaths, paths)) {
                            room.avatar = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).buildMemberNames(groupId, paths);
                        }
                        values.put("_avatar", room.avatar);
                    }
                    if (name != null) {
                        room.local_name = name;
                    }
                    // The title column takes whatever getDisplayName yields after local_name may
                    // have been replaced above.
                    values.put("_title", room.getDisplayName());

                    //更新聊天室信息
                    chatRoomPresenter.cacheChatRoom(room);
                    SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                    ChatRoomCacheProcessor cacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                    // A room that came from creation is saved whole. Otherwise only the avatar and
                    // title values are passed to updateChatRoom together with the constant 9.
                    if (onlyUpdateAvatar) {
                        cacheProcessor.saveChatRoom(room, database);
                    } else {
                        cacheProcessor.updateChatRoom(id, 9, values, database);
                    }

                    cursor.close();
                    // The room id must parse as a long here. Each handled room wakes the
                    // dispatcher's pending queue for that room.
                    ChatRoomMessageDispatcher.getInstance().enqueuePending(Long.parseLong(id));
                    cacheProcessor.notifyChange();
                } else {
                    if (cursor != null)
                        cursor.close();
                }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
            // One change notification is sent after all rooms have been processed, rather than one
            // per room.
            chatRoomPresenter.notifyDataChanged();
            return false;
        }

        /**
         * 对比新旧头像列表，数量不同或有新头像不在旧列表中时返回true，并把新列表拷贝到旧列表；否则返回false
         *
         * @param to 拷贝至
         * @param from 要拷贝的源
         */
        public boolean updateAvatarList(List<String> to, List<PathInfo> from) {
            // Sizes equal and every new URL already in the old list count as unchanged. The old
            // list is overwritten in the finally block whenever the result is a change.
            boolean unchanged = false;
            try {
                // Old [a,b] and new [b,c]: c is missing, so the method returns true and the old
                // list becomes [b,c]. Old [a,b] and new [a,a] pass the check and count as
                // unchanged.
                if (to.size() == from.size()) {
                    boolean allFound = true;
                    for (PathInfo info : from) {
                        if (!to.contains(info.getUrl())) {
                            allFound = false;
                            break;
                        }
                    }
                    unchanged = allFound;
                }
            } finally {
                if (!unchanged) {
                    to.clear();
                    for (PathInfo info : from) {
                        to.add(info.getUrl());
                    }
                }
            }
            return !unchanged;
        }
    }

    protected ContentValues toContentValues(ChatRoomMember member) {
        ContentValues values = new ContentValues();
        // The column mapping lives in CacheChatRoomMember.fillContentValues, and its returned
        // values replace the empty ones created here.
        CacheChatRoomMember user = new CacheChatRoomMember();
        values = user.fillContentValues(values, member);
        return values;
    }

    @Override
    public boolean notifyDataChanged() {
        // Observers of chatroomMemberQueryUri are told to requery. The method always returns
        // false.
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.chatroomMemberQueryUri, null);
        return false;
    }

    @Override
    public String getTableName() {
        return "_chat_room_member";
    }

    @Override
    protected String getUserId() {
        return LoochaCookie.getLoochaUserId();
    }

    @Override
    public CacheChatRoomMember getCacheMember(long chatRoomId, long memberId) {
        // Looks up a single row by room id and user id.
        Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(
                getTableName(),
                null,
                "_owner=? AND _uid=?",
                new String[]{String.valueOf(chatRoomId), String.valueOf(memberId)},
                null, null,
                null);
        // A blank CacheChatRoomMember is returned when no row matches, never null. Callers
        // therefore get its default display name rather than a null.
        CacheChatRoomMember member = new CacheChatRoomMember();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                member.fromCursor(cursor);
            }
            cursor.close();
        }
        return member;
    }

    @Override
    public void removeMember(long ownerId, long memberId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        String[] whereArgs = new String[]{String.valueOf(ownerId), String.valueOf(memberId)};
        // Deletes the row without sending a change notification, unlike addMember.
        database.delete(getTableName(), "_owner=? and _uid=?", whereArgs);
    }

    @Override
    public void addMember(long ownerId, long memberId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_owner", ownerId);
        values.put("_uid", memberId);
        // Only room id and user id are written. If the table's constraints reject the row,
        // CONFLICT_IGNORE leaves the existing one as it is.
        database.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        notifyDataChanged();
    }

    @Override
    public void updateMemberName(long roomId, long memberId, String name) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        String[] whereArgs = new String[]{String.valueOf(roomId), String.valueOf(memberId)};
        ContentValues values = new ContentValues();
        MessageContent.putContentValuesNotNull(values, "_owner", roomId);
        MessageContent.putContentValuesNotNull(values, "_uid", memberId);
        MessageContent.putContentValuesNotNull(values, "_nick", name);
        // The changed nick can alter display names in several places, so this method refreshes
        // member observers, message observers, and the room avatar and title in turn.
        db.update(getTableName(), values, "_owner=? and _uid=?", whereArgs);
        this.notifyDataChanged();
        ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).notifyDataChanged();
        this.notifyMembers(false, String.valueOf(roomId));
    }

    @Override
    public int getMemberCount(long ownerId) {
        int result = 0;
        // Counts enabled members only. It returns 0 when the room has none or the query yields no
        // row.
        String sql = "select count(_uid) as sum from " + getTableName() + " where _owner=? and _disabled='false'";
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();

        Cursor cursor = null;
        try {
            String[] selectIdObject = new String[]{String.valueOf(ownerId)};
            cursor = db.rawQuery(sql, selectIdObject);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("sum"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void pushMember(ChatPush push) {
        // Formats chat_room_be_kicked with push.name and stores it under push.ownerId. Unlike
        // onQueried, a zero or negative time is kept, and only an unparseable time falls back to
        // the SNTP clock.
        String content = LoochaApplication.getInstance().getString(R.string.chat_room_be_kicked, push.name);
        long time;
        try {
            time = Long.parseLong(push.time);
        } catch (Exception ex) {
            time = SntpTimeService.getInstance().getCurrentTime();
        }
        ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).updateMessageTime(String.valueOf(push.ownerId), content, time);
    }

    @Override
    public String buildMemberNames(String groupId, List<PathInfo> paths) {
        // Returns the avatar file path from a per-room GroupAvatarLoader. Once a room has a loader
        // in the map, later paths are ignored and that loader's path is returned.
        Map<String, GroupAvatarLoader> loaders = LoochaCookie.groupAvatarLoaders;
        if (loaders == null) {
            // This fallback map is local and is not stored back to LoochaCookie. While the shared
            // map is null, a new loader is therefore built on every call.
            loaders = new HashMap<String, GroupAvatarLoader>();
        }
        String avatarPath;
        if (!loaders.containsKey(groupId)) {
            GroupAvatarLoader loader = new GroupAvatarLoader(groupId, paths);
            loaders.put(groupId, loader);
            avatarPath = loader.getAvatarPath();
        } else {
            avatarPath = loaders.get(groupId).getAvatarPath();
        }
        return avatarPath;
    }

    @Override
    public void cacheMemberMessage(CacheChatRoomMessage message) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_name", message.publisher.publisher_name);
        values.put("_nick", message.nickName);
        values.put("_avatar", message.publisher.publisher_avatar);
        // Null nick and avatar are compared as empty text, so a row is written only when name,
        // nick or avatar differs from the message's publisher.
        String[] whereArgs = new String[]{String.valueOf(message.getOwnerId()), String.valueOf(message.publisher.publisher_id),
                message.publisher.publisher_name, message.nickName == null ? "" : message.nickName,
                message.publisher.publisher_avatar == null ? "" : message.publisher.publisher_avatar};
        // 只在名字、昵称或头像有变化时更新
        db.update(getTableName(), values, "_owner=? and _uid=? and (_name<>? or _nick<>? or _avatar<>?)", whereArgs);
        // The room rebuild and the notification are sent even when the update matched no row.
        notifyMembers(false, String.valueOf(message.getOwnerId()));
        notifyDataChanged();
    }

    /**
     * An inner class, so it can call enqueueQueryPaged on the processor that created it. It
     * fetches member lists for the rooms given by ids and attaches push and fromCreate to every
     * batch.
     */
    private class MemberSyncTask extends ThreadPool.PriorityTask {
        public int syncJob = 1;
        private List<Long> ids;
        private ChatPush push;
        private boolean fromCreate;

        public MemberSyncTask() {
        }

        public MemberSyncTask(List<Long> ids, ChatPush push, boolean fromCreate) {
            this.ids = ids;
            this.push = push;
            this.fromCreate = fromCreate;
        }

        @Override
        protected String getUserId() {
            return LoochaCookie.getLoochaUserId();
        }

        @Override
        public boolean runRound() throws Exception {
            // The id request list comes from the chat room presenter, based on this task's ids. No
            // request is made when it returns null.
            ChatMemberIds chatMemberIds = MvpMappingRegistry.getProcessor(ChatRoomPresenter.class).buildChatMemberIds(ids);
            if (chatMemberIds != null) {
                // 每次最多请求10个聊天室的成员
                int count = chatMemberIds.getList().size() / 10;
                int left = chatMemberIds.getList().size() % 10;
                ChatMemberIds temp = new ChatMemberIds();
                ChatMemberId temp2;
                List<Long> ownerIds = new ArrayList<Long>();
                ChatRoomMembers crm = null;
                int _max;
                // The loop always makes count plus one passes. With exactly 20 rooms, left is 0
                // and the last pass sends an empty batch.
                for (int i = 0; i < count + 1; i++) {
                    _max = 10;
                    // The batch object is reused, so it is cleared before each pass.
                    temp.getList().clear();
                    ownerIds.clear();
                    if (i == count) {
                        _max = left;
                    }
                    for (int j = 0; j < _max; j++) {
                        temp2 = chatMemberIds.getList().get(i * 10 + j);
                        temp.getList().add(temp2);
                        ownerIds.add(temp2.ownerId);
                    }
                    crm = MvpMappingRegistry.getProcessor(ChatRoomMemberPresenter.class).fetchChatRoomMembers(temp);
                    if (crm != null) {
                        // Every batch carries the same push and fromCreate before being queued
                        // with page -1.
                        crm.cp = this.push;
                        crm.fromCreate = this.fromCreate;
                        ChatRoomMemberProcessor.this.enqueueQueryPaged(crm, -1, ChatRoomMemberPresenter.class);
                    }
                }
            }
            return false;
        }

        @Override
        public void onFinished() {
            // After the task ends, all messages are refreshed for the current syncJob.
            super.onFinished();
            //通知全部
            ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).refreshMessages(syncJob);
        }
    }
}
