/*
 * Manages the signed-in user's groups by calling the cloud API and mirroring the results into the
 * local _groups SQLite table, then notifying content observers on the groups URIs. Single-group
 * actions such as fetching details, joining, leaving, answering invitations and setting a location
 * post to the cloud and then upsert or delete the matching row. A deletion also drops the group's
 * chat room and its "groupId|ownerId" entry in LoochaCookie's "group_set". List and search methods
 * build paging parameters and keep the next page position in two StringPairCache stores, keyed per
 * user, per other user or per category. Full syncs run GroupSyncTask on the thread pool: it pages
 * groups through queryGroupsPage, stores each page through saveEmotions, copies titles into chat
 * rooms and rebuilds the membership set once the pages are counted as loaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.service.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Communities;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.Groups;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.RequestInfo;
import com.teltano.loochadroid.model.server.ResponseRequest;
import com.teltano.loochadroid.model.server.SchoolCommunity;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusGroup;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.BaseUris;
import com.teltano.loochadroid.provider.CachedPageLoader;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as NewBaseProcessor's handler for Group entities. The base class's entity hooks (fromJson,
 * loadEntityById, insertOrUpdate, deleteEntity) are routed to loadGroup, storeGroup and
 * removeGroup here, so rows written by generic code get the same membership and settings handling
 * as rows written by this class.
 */
public class GroupProcessorImpl extends NewBaseProcessor implements GroupProcessor {
    /**
     * Sent as pageSize by the search and category queries. listGroups also divides an offset by it
     * to get a page index, and getGroupsByIds asks for 40 times it (600) in one request.
     */
    private int pageSize = 15;
    /**
     * Paging state for getGroupsByCategory and getGroupsByIds. get returns a Pair whose first and
     * second those methods read as an index and a next position. Both methods write it with a null
     * database.
     */
    private CacheStore groupCache = new StringPairCache();
    /**
     * Paging state for fetchGroups, keyed per category: first holds the server's after value and
     * second its all flag. Unlike groupCache, it is written with the writable database.
     */
    CacheStore groupQueryCache = new StringPairCache();
    /**
     * Time of the latest notifyGroupChange call, whether or not that call started a sync.
     */
    private long lastSyncTime;
    /**
     * Time of the latest clearGroups call, used for the same one-second throttle.
     */
    private long lastNewMsgSyncTime;
    /**
     * Sync task reused by notifyGroupChange. It is read and replaced only inside methods
     * synchronized on this instance.
     */
    private GroupSyncTask task;

    /**
     * Hands the JSON body to loadGroup, which passes it to the base class's loadEntityById as the
     * id.
     */
    @Override
    public Object fromJson(String jsonBody) {
        return loadGroup(jsonBody);
    }

    @Override
    protected Class getEntityClass() {
        return Group.class;
    }

    /**
     * Most SQL here goes through this name, but queryGroupCursor, saveGroupMember and
     * GroupSyncTask.onItemsLoaded write "_groups" literally, so renaming the table means changing
     * both.
     */
    @Override
    public String getTableName() {
        return "_groups";
    }

    /**
     * Starts a full group sync on the thread pool unless the previous call came at most 1000 ms
     * earlier. lastSyncTime is updated even when a call is dropped, so calls at 0, 800 and 1600 ms
     * start only the first sync. Math.abs also lets a backward clock jump of more than a second
     * through.
     */
    @Override
    public synchronized void notifyGroupChange(boolean sync, int type) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastSyncTime) > 1000) {
            Log.d("DataSync", "sync group - syncJob: " + type);
            // One task instance is reused across syncs, so its allLoaded and pendingCount carry
            // over until onRefresh drops it. Its sync and type fields are overwritten in place
            // before each run.
            if (task == null) {
                task = new GroupSyncTask(false);
            }
            task.sync = sync;
            task.type = type;
            ThreadPool.getInstance().execute(task);
        }
        lastSyncTime = now;
    }

    /**
     * Fetches a group's details through a notice (ownerId goes out as notice_id) from
     * groupNoticeInfo and wraps them without touching the local table. An empty groupId returns
     * null and sends no request.
     */
    @Override
    public CacheGroup getCachedGroupByOwner(String groupId, String ownerId) throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        params.put("notice_id", ownerId);
        ServerResponseGroup serverResponse = postToCloud(params, UrlConstant.groupNoticeInfo, ServerResponseGroup.class);
        if (serverResponse != null) {
            return new CacheGroup(serverResponse.group);
        }
        return null;
    }

    /**
     * Fetches a group from groupInfo and schedules an update of its stored row on the database
     * thread; a group with no stored row is not inserted. The wrapper is returned at once, so it
     * can be ahead of the table until the database task runs.
     */
    @Override
    public CacheGroup getCachedGroup(String groupId) throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        ServerResponseGroup serverResponse = postToCloud(params, UrlConstant.groupInfo, ServerResponseGroup.class);
        // Both checks are needed: updateGroupRecord reads newGroup.id, and a null response means
        // nothing can be cached.
        if (serverResponse != null && serverResponse.group != null) {
            updateGroupRecord(serverResponse.group);
            return new CacheGroup(serverResponse.group);
        }
        return null;
    }

    /**
     * Answers a group notice by posting the request id agreeId with accept set to toAgree. It
     * returns true whenever the post does not throw. The response body is ignored and the local
     * table is left unchanged. An empty groupId returns false without a request.
     */
    @Override
    public boolean checkGroupAccess(String groupId, String ownerId, String agreeId, boolean toAgree)
            throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        params.put("notice_id", ownerId);
        try {
            ResponseRequest requestBean = new ResponseRequest();
            requestBean.setId(agreeId);
            requestBean.accept = String.valueOf(toAgree);
            postToCloud(params, UrlConstant.responseGroupNotice, requestBean, ServerResponseGroup.class);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * An empty schoolID falls back to enterprise "1". type is passed through unchanged, and a null
     * response gives null.
     */
    @Override
    public GroupOwnTags getGroupOwnTags(String schoolID, int type) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        String enterprise = (TextUtils.isEmpty(schoolID)) ? "1" : schoolID;
        ServerResponseCampusGroup response = queryFromCloud(params, ApiUrlConstants.GROUP_OWN_TAGS, enterprise, null, type, ServerResponseCampusGroup.class);
        return response == null ? null : response.groupOwnTags;
    }

    /**
     * Posts the location as the request body and returns the server status as an int. The result
     * is -1 when the response is null or its status is not numeric; the parse error is only
     * printed.
     */
    @Override
    public int updateGroupLoc(String groupId, GroupLoc location) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", groupId);
        ServerResponse serverResponse = postToCloud(params, UrlConstant.GROUP_LOCATION, location, null, ServerResponse.class);
        int statusCode = -1;
        try {
            if (serverResponse != null) {
                statusCode = Integer.parseInt(serverResponse.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * Builds a CacheGroup from the first local row whose _id equals id, or returns null when there
     * is no row or no cursor. This method closes the cursor.
     */
    @Override
    public CacheGroup findGroupById(String id) {
        CacheGroup cacheGroup = null;
        Cursor cursor = queryGroupsByName(id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cacheGroup = new CacheGroup();
                cacheGroup.fromCursor(cursor);
            }
            cursor.close();
        }
        return cacheGroup;
    }

    /**
     * Compares keyword for equality with the _id column only; no matching on names takes place.
     * The caller must close the returned cursor.
     */
    @Override
    public Cursor queryGroupsByName(String keyword) {
        String selection = "_id=? ";
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        return database.query(getTableName(), null, selection, new String[]{keyword}, null, null, null);
    }

    /**
     * 从本地查询我的圈子
     */
    @Override
    public Cursor queryGroupCursor(String enterpriseId, String verify, String keyword) {
        // Base filter: the given enterprise, _isinvited_group 0 and _type other than 202. The
        // three placeholders are bound in that order by both argument arrays below.
        String sql = "SELECT * FROM _groups WHERE _enterprise_id = ? AND _isinvited_group = ? AND _type != ? ";
        // A verify equal to Group.LEAGUE_VERIFY_ALL adds no verify filter. "0" keeps only rows
        // with _verify = 0, and any other value keeps rows where _verify is not 0.
        if (!TextUtils.equals(String.valueOf(Group.LEAGUE_VERIFY_ALL), verify)) {
            sql += (TextUtils.equals(String.valueOf(0), verify) ? " AND _verify = 0 " : " AND _verify != 0 ");
        }
        String[] selectionArgs;
        if (!TextUtils.isEmpty(keyword)) {
            sql = sql + " AND _name like ? ORDER BY _create_time DESC ";
            // The regex adds % after each character, so keyword "abc" becomes "%a%b%c%". This
            // matches names containing a, b and c in that order with anything in between.
            selectionArgs = new String[]{enterpriseId, String.valueOf(0), String.valueOf(202), "%" + keyword.replaceAll("(.)", "$1%")};
        } else {
            // Needs no leading space because the base SQL and the verify clauses each end with
            // one.
            sql = sql + "ORDER BY _create_time DESC";
            selectionArgs = new String[]{enterpriseId, String.valueOf(0), String.valueOf(202)};
        }
        return DatabaseHelper2.getInstance().rawQuery(sql, selectionArgs);
    }

    /**
     * Starts a GroupSyncTask that reads from the community endpoint. It uses the same rolling
     * one-second throttle as notifyGroupChange, but builds a new task each time, so its paging
     * counters start from zero. GroupSyncTask.onItemsLoaded also calls this once a sync is counted
     * as finished.
     */
    @Override
    public void clearGroups() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastNewMsgSyncTime) > 1000) {
            Log.d("DataSync", "sync group new msg count");
            ThreadPool.getInstance().execute(new GroupSyncTask(true));
        }
        lastNewMsgSyncTime = now;
    }

    /**
     * Sends a join request carrying message to requestGroup when add is true, or posts to
     * joinGroup with no body otherwise. If the server returns the group, a disabled group's row,
     * chat room and membership entry are removed; any other group is upserted. Observers are then
     * notified. Storage errors are printed and swallowed. The result is "0" after any request that
     * does not throw, and "-1" only for an empty groupId.
     */
    @Override
    public Object updateGroupFlag(String groupId, boolean add, String message) throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(groupId)) {
            return "-1";
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        ServerResponseGroup serverResponse;
        if (add) {
            RequestInfo info = new RequestInfo();
            info.message = message;
            serverResponse = postToCloud(params, UrlConstant.requestGroup, info, ServerResponseGroup.class);
        } else {
            serverResponse = postToCloud(params, UrlConstant.joinGroup, ServerResponseGroup.class);
        }
        if (serverResponse != null && serverResponse.group != null) {
            Group group = serverResponse.group;
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            try {
                if (TextUtils.equals("true", group.getDisabled())) {
                    removeGroup(group, db);
                } else {
                    storeGroup(group, db);
                }
                notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "0";
    }

    /**
     * Sends every user id as a RecordPair's server field in a single invite list. An empty
     * schoolId uses enterprise "1" and a null userIds sends an empty list. Elements must be
     * Strings, or the loop's cast throws ClassCastException. Returns 0 whenever the post does not
     * throw, and nothing local changes.
     */
    @Override
    public int addGroupMembers(ArrayList userIds, String groupId, String schoolId, String message)
            throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", TextUtils.isEmpty(schoolId) ? "1" : schoolId);
        params.put("group_id", groupId);
        RecordIDList idList = new RecordIDList();
        idList.message = message;

        if (userIds != null) {
            for (String userId : (ArrayList<String>) userIds) {
                RecordPair pair = new RecordPair();
                pair.server = userId;
                idList.idList.add(pair);
            }
        }
        postToCloud(params, UrlConstant.GROUP_INVITE, idList);
        return 0;
    }

    /**
     * Leaves a group. When managerId equals the current user the group is deleted through
     * deleteGroup; anyone else quits through quitGroup. Returns "0" after any request that does
     * not throw and "-1" for a null group or an empty id.
     */
    @Override
    public Object saveGroup(CacheGroup group) throws ConnectException, HttpException, HttpRequestStatusException {
        if (group == null || TextUtils.isEmpty(group.id)) {
            return "-1";
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", group.id);
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        ServerResponse serverResponse;
        try {
            if (TextUtils.equals(group.managerId, LoochaCookie.getLoochaUserId())) {
                serverResponse = postToCloud(params, UrlConstant.deleteGroup);
            } else {
                serverResponse = postToCloud(params, UrlConstant.quitGroup);
            }
        } catch (HttpRequestStatusException e) {
            // Status 103 is absorbed rather than rethrown, but serverResponse is then null, so the
            // local row is kept and "0" is still returned. Other status errors reach the caller.
            if (!TextUtils.equals(e.getStatusCode(), String.valueOf(103))) {
                throw e;
            }
            serverResponse = null;
        }

        if (serverResponse != null) {
            // Marks the caller's CacheGroup as disabled as well as deleting the row.
            group.disabled = String.valueOf(true);
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            // The chat room is dropped only when a row was actually deleted, while the membership
            // entry below is removed either way.
            if (db.delete(getTableName(), "_id=?", new String[]{group.id}) > 0) {
                ChatRoomCacheProcessor processor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                processor.deleteChatRoom(group.id, 6);
            }
            // This key is built from managerId, whereas updateGroupSetting and removeGroup build
            // it from owner_id, so it matches their entry only when the two ids agree.
            LoochaCookie.removeGroupMember("group_set", group.id + "|" + group.managerId, LoochaCookie.getLoochaUserId());
        }

        return "0";
    }

    /**
     * Deletes the group's row, and its chat room (passing 6) only when a row was removed. The
     * "group_set" entry keyed by owner_id is removed in every case. saveEmotions, updateGroupFlag
     * and deleteEntity call it for groups the server reports as disabled or that are being
     * deleted.
     */
    public void removeGroup(Group group, SQLiteDatabase database) throws Exception {
        if (database.delete(getTableName(), "_id=?", new String[]{group.getId()}) > 0) {
            ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).deleteChatRoom(group.getId(), 6);
        }
        LoochaCookie.removeGroupMember("group_set", group.id + "|" + group.owner_id, LoochaCookie.getLoochaUserId());
    }

    /**
     * Upserts the element's content values into _groups on the database thread, then notifies
     * observers. id is only checked for emptiness; the row is identified by the values the element
     * fills in.
     */
    @Override
    public void updateElement(final CacheElement element, String id) {
        if (element == null || TextUtils.isEmpty(id)) {
            return;
        }
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                ContentValues values = element.fillContentValues(null, null);
                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                DatabaseHelper2.upsert(database, getTableName(), values);
                notifyDataChanged();
                return false;
            }
        });
    }

    /**
     * Answers an invitation with accept set to agree. Agreeing clears isInvitedGroup, which lets
     * queryGroupCursor (it shows only rows with _isinvited_group 0) list the group. Refusing marks
     * the group disabled, which deletes its row and chat room below. If the server returns the
     * group, its membership entry is refreshed and do-not-disturb is set to whether receiveMsg
     * equals 1, or to true when receiveMsg is absent.
     */
    @Override
    public boolean saveGroupMember(CacheGroup group, String noticeId, boolean agree) throws ConnectException, HttpException, HttpRequestStatusException {
        if (group == null || TextUtils.isEmpty(group.id)) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        params.put("group_id", group.id);
        params.put("notice_id", noticeId);
        ResponseRequest requestBean = new ResponseRequest();
        requestBean.accept = String.valueOf(agree);
        try {
            ServerResponseGroup serverResponseGroup = postToCloud(params, UrlConstant.responseInvite, requestBean, ServerResponseGroup.class);
            if (serverResponseGroup != null) {
                if (agree) {
                    group.isInvitedGroup = 0;
                } else {
                    group.disabled = String.valueOf(true);
                }
                if (serverResponseGroup.group != null) {
                    updateGroupSetting(serverResponseGroup.group);
                    if (serverResponseGroup.group.receiveMsg != null) {
                        CampusSettings.setGroupMessageNoDisturb(serverResponseGroup.group.id, serverResponseGroup.group.receiveMsg.intValue() == 1);
                    } else {
                        CampusSettings.setGroupMessageNoDisturb(serverResponseGroup.group.id, true);
                    }
                }
                //如果用户选择不同意邀请
                if (TextUtils.equals(group.disabled, "true")) {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    if (db.delete("_groups", "_id=?", new String[]{group.id}) > 0) {
                        ChatRoomCacheProcessor processor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                        processor.deleteChatRoom(group.id, 6);
                    }
                } else {
                    // updateElement writes later on the database thread, so the row may still be
                    // marked as invited when this method returns.
                    updateElement(group, group.id);
                }
            }
            // Returns true whenever the post does not throw, including a null response where
            // nothing changes.
            return true;
        } catch (HttpRequestStatusException e) {
            // Status "4" or "6" removes the group locally just as a refusal does, membership entry
            // included, and the exception is still rethrown to the caller.
            if (TextUtils.equals("4", e.getStatusCode())
                    || TextUtils.equals("6", e.getStatusCode())) {
                group.disabled = String.valueOf(true);
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                if (db.delete("_groups", "_id=?", new String[]{group.id}) > 0) {
                    ChatRoomCacheProcessor processor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                    processor.deleteChatRoom(group.id, 6);
                }
                LoochaCookie.removeGroupMember("group_set", group.id + "|" + group.managerId, LoochaCookie.getLoochaUserId());
            }
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Notifies content observers on both the groups URI and the invited-groups URI. The return
     * value is always false.
     */
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.groupsUri, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(BaseUris.groupsInvitedUri, null);
        return false;
    }

    /**
     * Builds content values for the server group from an empty CacheGroup and upserts them;
     * updateGroupRecord instead starts from the stored row. Afterwards it saves the group settings
     * and sets do-not-disturb only when receiveMsg is present, so a missing receiveMsg keeps the
     * earlier setting. Errors propagate to the caller.
     */
    public void storeGroup(Group group, SQLiteDatabase database) throws Exception {
        CacheGroup cacheGroup = new CacheGroup();
        ContentValues values = cacheGroup.fillContentValues(null, group);
        DatabaseHelper2.upsert(database, getTableName(), values);
        CampusSettings.saveGroupSetting(cacheGroup);
        if (group.receiveMsg != null) {
            CampusSettings.setGroupMessageNoDisturb(group.id, group.receiveMsg.intValue() == 1);
        }
    }

    /**
     * On the database thread, loads the stored row into a CacheGroup, lets it fill values with the
     * new server group on top, and updates that row. A group with no stored row stays unstored.
     * Observers are notified only when a row changed, and the cursor is closed in finally even if
     * the update throws.
     */
    private void updateGroupRecord(final Group newGroup) {
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                int count = 0;

                SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values;
                Cursor cursor = null;
                try {
                    cursor = database.query(getTableName(), null, "_id=?", new String[]{newGroup.id}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            CacheGroup oldGroup = new CacheGroup();
                            oldGroup.fromCursor(cursor);
                            values = oldGroup.fillContentValues(null, newGroup);
                            count = database.update(getTableName(), values, "_id=?", new String[]{newGroup.id});
                            if (newGroup.receiveMsg != null) {
                                CampusSettings.setGroupMessageNoDisturb(newGroup.id, newGroup.receiveMsg.intValue() == 1);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (count > 0) {
                    notifyDataChanged();
                }
                return false;
            }
        });
    }

    /**
     * Loads through the base class, not this class's loadEntityById override, so there is no
     * recursion. It then syncs the membership entry; a null group is returned unchanged.
     */
    public Group loadGroup(String groupId) {
        Group group = (Group) super.loadEntityById(groupId);
        updateGroupSetting(group);
        return group;
    }

    /**
     * Only groups whose verify equals Group.LEAGUE_VERIFY_GROUP have a "group_set" entry, keyed
     * "groupId|ownerId". disabled must be exactly "false" to add the entry; any other value, null
     * included, removes it.
     */
    private void updateGroupSetting(Group group) {
        if (group == null) {
            return;
        }
        if (TextUtils.equals(group.verify, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
            if (TextUtils.equals("false", group.disabled)) {
                LoochaCookie.addGroupMember("group_set", group.id + "|" + group.owner_id, LoochaCookie.getLoochaUserId());
            } else {
                LoochaCookie.removeGroupMember("group_set", group.id + "|" + group.owner_id, LoochaCookie.getLoochaUserId());
            }
        }
    }

    /**
     * Drops the reused task so the next notifyGroupChange starts from fresh counters. A run
     * already queued on the pool keeps its own reference.
     */
    @Override
    public synchronized void onRefresh() {
        task = null;
    }

    /**
     * Stores one page of server groups in list order: a group whose disabled is "true" is removed
     * and every other group is upserted. Elements must be Group. A storage exception stops the
     * loop and propagates, leaving earlier groups stored.
     */
    @Override
    public void saveEmotions(List groups, SQLiteDatabase database) throws Exception {
        for (int i = 0; i < groups.size(); i++) {
            Group group = (Group) groups.get(i);
            if (TextUtils.equals("true", group.getDisabled())) {
                removeGroup(group, database);
            } else {
                storeGroup(group, database);
            }
        }
    }

    /**
     * Searches enterprise groups one page at a time, sending after as index. Empty filters are
     * left out of the request. Returns null when the response, its groups or their list is
     * missing.
     */
    @Override
    public Groups searchGroups(String after, String q, String verify, String y, String x) throws ConnectException, HttpException,
            HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();
        ParamEntity limitEntity = new ParamSendEntity();
        limitEntity.setParaName("pageSize");
        limitEntity.setContenBody(String.valueOf(pageSize));
        ParamEntities.add(limitEntity);
        if (!TextUtils.isEmpty(after)) {
            ParamEntity afterEntity = new ParamSendEntity();
            afterEntity.setParaName("index");
            afterEntity.setContenBody(after);
            ParamEntities.add(afterEntity);
        }
        if (!TextUtils.isEmpty(q)) {
            ParamEntity qEntity = new ParamSendEntity();
            qEntity.setParaName("q");
            qEntity.setContenBody(q);
            ParamEntities.add(qEntity);
        }
        if (!TextUtils.isEmpty(verify)) {
            ParamEntity verifyEntity = new ParamSendEntity();
            verifyEntity.setParaName("verify");
            verifyEntity.setContenBody(verify);
            ParamEntities.add(verifyEntity);
        }
        if (!TextUtils.isEmpty(y)) {
            ParamEntity yEntity = new ParamSendEntity();
            yEntity.setParaName("y");
            yEntity.setContenBody(y);
            ParamEntities.add(yEntity);
        }
        if (!TextUtils.isEmpty(x)) {
            ParamEntity xEntity = new ParamSendEntity();
            xEntity.setParaName("x");
            xEntity.setContenBody(x);
            ParamEntities.add(xEntity);
        }
        ServerResponseGroup response = queryFromCloud(params, UrlConstant.searchEnterpriseGroup, ParamEntities, ServerResponseGroup.class);
        return (response == null || response.groups == null || response.groups.groups == null) ? null : response.groups;
    }

    /**
     * Pages groups by category or keyword, keeping the index in groupCache under a per-user key.
     * cachedPageKey "0" starts at index 0. Any other value resumes from the stored index and
     * returns null when none is stored, which happens after an empty page.
     */
    @Override
    public List<CacheGroup> getGroupsByCategory(String cachedPageKey, String q, String catetory, String pageToLoad, String verify) throws ConnectException,
            HttpException, HttpRequestStatusException {
        int index = 0;
        String key = "_group_by_tag" + LoochaCookie.getLoochaUserId();
        if (!TextUtils.equals(String.valueOf(0), cachedPageKey)) {
            Pair<String, String> cache = groupCache.get(key);
            if (TextUtils.isEmpty(cache.second)) {
                return null;
            }
            index = ConvertUtil.stringToInt(cache.second);
        }
        ServerResponseGroup serverResponse = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");

        // String.valueOf turns a null pageToLoad into "null", so only the exact string "true"
        // sends a request. Without q or catetory no request is made either, and the method returns
        // null.
        if (TextUtils.equals(String.valueOf(pageToLoad), "true")) {
            if (!TextUtils.isEmpty(q) || !TextUtils.isEmpty(catetory)) {
                List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();
                ParamEntity limitEntity = new ParamSendEntity();
                limitEntity.setParaName("pageSize");
                limitEntity.setContenBody(String.valueOf(pageSize));
                ParamEntities.add(limitEntity);
                if (!TextUtils.isEmpty(catetory)) {
                    ParamEntity categoryEntity = new ParamSendEntity();
                    categoryEntity.setParaName("school_group_id");
                    categoryEntity.setContenBody(catetory);
                    ParamEntities.add(categoryEntity);
                }
                ParamEntity afterEntity = new ParamSendEntity();
                afterEntity.setParaName("index");
                afterEntity.setContenBody(String.valueOf(index));
                ParamEntities.add(afterEntity);
                if (!TextUtils.isEmpty(q)) {
                    ParamEntity qEntity = new ParamSendEntity();
                    qEntity.setParaName("q");
                    qEntity.setContenBody(q);
                    ParamEntities.add(qEntity);
                }
                if (!TextUtils.isEmpty(verify)) {
                    ParamEntity verifyEntity = new ParamSendEntity();
                    verifyEntity.setParaName("verify");
                    verifyEntity.setContenBody(verify);
                    ParamEntities.add(verifyEntity);
                }
                serverResponse = queryFromCloud(params, UrlConstant.searchGroupTag, ParamEntities, ServerResponseGroup.class);
            }
        }
        if (serverResponse != null && serverResponse.groups != null && serverResponse.groups.groups != null) {
            List<CacheGroup> cacheGroups = new ArrayList<CacheGroup>();
            // Groups are wrapped only when verify is non-empty; with an empty verify a successful
            // response yields an empty list. A group without its own verify value takes the
            // requested one.
            if (TextUtils.equals(String.valueOf(pageToLoad), "true")
                    && !TextUtils.isEmpty(verify)) {
                for (Group group : serverResponse.groups.groups) {
                    if (TextUtils.isEmpty(group.getVerify())) {
                        group.verify = verify;
                    }
                    CacheGroup cacheGroup = new CacheGroup(group);
                    cacheGroups.add(cacheGroup);
                }
            }
            // Worked example: the first call stores "1"; the next call sends index 1 and stores
            // "2" if its page had groups, or null if it was empty, which ends paging.
            if (TextUtils.equals(String.valueOf(0), cachedPageKey)) {
                groupCache.put(null, key, null, String.valueOf(1));
            } else {
                groupCache.put(null, key, null, cacheGroups.size() > 0 ? String.valueOf(index + 1) : null);
            }
            return cacheGroups;
        }
        return null;
    }

    /**
     * Chooses one of three requests. With schoolId "true" and a keyword or category it runs a
     * school tag search; otherwise a keyword runs an enterprise search; otherwise it fetches the
     * active groups list with a limit of 10. The index is "0" for cachedPageKey "0", and otherwise
     * the offset divided by pageSize: offset 30 gives 2, offset 20 gives 1. A non-numeric offset
     * throws NumberFormatException.
     */
    @Override
    public List<CacheGroup> listGroups(String cachedPageKey, String q, String cachedPageOffset, String categoryId, String schoolId, String verify)
            throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponseGroup serverResponse = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        String index;
        if (TextUtils.equals(String.valueOf(0), cachedPageKey)) {
            index = "0";
        } else {
            index = String.valueOf(Integer.parseInt(cachedPageOffset) / pageSize);
        }
        if (TextUtils.equals(String.valueOf(schoolId), "true")
                && (!TextUtils.isEmpty(q) || !TextUtils.isEmpty(categoryId))) {
            serverResponse = queryGroupsWithSchool(params, UrlConstant.searchGroupTag, index, pageSize, q, categoryId, verify);
        } else {
            if (!TextUtils.isEmpty(q)) {
                serverResponse = queryGroupsWithFilters(params, UrlConstant.searchEnterpriseGroup, index, pageSize, q, null, null, null);
            } else {
                List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();
                ParamEntity limitEntity = new ParamSendEntity();
                limitEntity.setParaName("limit");
                limitEntity.setContenBody("10");
                ParamEntities.add(limitEntity);

                // A null cachedPageKey leaves the index out of the request.
                if (!TextUtils.isEmpty(cachedPageKey)) {
                    ParamEntity afterEntity = new ParamSendEntity();
                    afterEntity.setParaName("index");
                    afterEntity.setContenBody(index);
                    ParamEntities.add(afterEntity);
                }
                if (!TextUtils.isEmpty(verify)) {
                    ParamEntity verifyEntity = new ParamSendEntity();
                    verifyEntity.setParaName("verify");
                    verifyEntity.setContenBody(verify);
                    ParamEntities.add(verifyEntity);
                }
                serverResponse = queryFromCloud(params, UrlConstant.activeEnterpriseGroup, ParamEntities, ServerResponseGroup.class);
            }
        }

        List<CacheGroup> nearGroups = null;


        // A missing response or list gives null. Groups are wrapped only when schoolId is "true"
        // and verify is set, so every other successful call returns an empty list.
        if (serverResponse == null || serverResponse.groups == null || serverResponse.groups.groups == null) {
            nearGroups = null;
        } else {
            nearGroups = new ArrayList<CacheGroup>();
            if (TextUtils.equals(String.valueOf(schoolId), "true") && !TextUtils.isEmpty(verify)) {
                for (Group group : serverResponse.groups.groups) {
                    if (!TextUtils.equals(group.disabled, "true")) {
                        if (TextUtils.isEmpty(group.getVerify())) {
                            group.verify = verify;
                        }
                        CacheGroup cacheGroup = new CacheGroup(group);
                        nearGroups.add(cacheGroup);
                    }
                }
            }

        }
        return nearGroups;
    }

    /**
     * Lists another user's groups, with up to 600 requested per call. For cachedPageKey "0" the
     * cached first value is passed as index, defaulting to "1", and no cursor is sent. For a later
     * page the cached second value is passed as cursor, and null is returned when none is left.
     * Groups of type 202 are skipped. An empty page returns null and leaves the cache unchanged.
     */
    @Override
    public List<CacheGroup> getGroupsByIds(String cachedPageKey, String otherUserId) throws ConnectException, HttpException,
            HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("other_user_id", otherUserId);
        params.put("enterprise_id", "1");
        String key = "_other_user_groups_" + otherUserId;
        Pair<String, String> cachedPage = groupCache.get(key);
        String index = null;
        String cursor = null;
        if (TextUtils.equals(cachedPageKey, "0")) {
            index = cachedPage.first;
            if (TextUtils.isEmpty(index)) {
                index = "1";
            }
        } else {
            cursor = cachedPage.second;
            if (TextUtils.isEmpty(cursor)) {
                return null;
            }
        }
        ServerResponseGroup serverResponse = queryFromCloud(params, UrlConstant.enterGroup, index, cursor, pageSize * 40, ServerResponseGroup.class);
        List<CacheGroup> cacheGroups = null;
        if (serverResponse != null && serverResponse.groups != null) {
            Groups groups = serverResponse.groups;
            if (groups.groups != null && !groups.groups.isEmpty()) {
                cacheGroups = new ArrayList<CacheGroup>();
                for (Group group : serverResponse.groups.groups) {
                    if (!TextUtils.equals(String.valueOf(202), group.type)) {
                        CacheGroup cacheGroup = new CacheGroup(group);
                        cacheGroups.add(cacheGroup);
                    }
                }
                // after becomes the first value for the next first-page call. A before of "0" is
                // stored as "", so the next later-page call returns null.
                groupCache.put(null, key, groups.getAfter(), TextUtils.equals(groups.getBefore(), "0") ? "" : groups.getBefore());
            }
        }
        return cacheGroups;
    }

    /**
     * Fetches nearby groups for a category, paged by the after value cached in groupQueryCache.
     * The index is "0" when nothing is cached or cachedPageKey is "0". Otherwise, if the cached
     * all flag reads as true, every page has been fetched and null is returned without a request.
     */
    @Override
    public Groups fetchGroups(String cachedPageKey, String categoryId, String y, String x, String distance, String recommend)
            throws ConnectException, HttpException, HttpRequestStatusException {
        ServerResponseGroup serverResponse;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        String key = "_query_groups_nearby_" + categoryId;
        Pair<String, String> cachedPage = groupQueryCache.get(key);
        String index = null;
        if (cachedPage != null) {
            index = cachedPage.first;
        }
        if (TextUtils.isEmpty(index) || TextUtils.equals(cachedPageKey, "0")) {
            index = "0";
        } else {
            if (cachedPage != null && ConvertUtil.stringToBoolean(cachedPage.second)) {
                return null;
            }
        }
        List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();
        ParamEntity recommendEntity = new ParamSendEntity();
        recommendEntity.setParaName("recommend");
        // The category id goes out under the name recommend, while the recommend argument becomes
        // the limit below, 24 when it is empty.
        recommendEntity.setContenBody(categoryId);
        ParamEntities.add(recommendEntity);

        ParamEntity indexEntity = new ParamSendEntity();
        indexEntity.setParaName("index");
        indexEntity.setContenBody(index);
        ParamEntities.add(indexEntity);

        ParamEntity limitEntity = new ParamSendEntity();
        limitEntity.setParaName("limit");
        limitEntity.setContenBody(TextUtils.isEmpty(recommend) ? String.valueOf(24) : recommend);
        ParamEntities.add(limitEntity);
        if (!TextUtils.isEmpty(y)) {
            ParamEntity yEntity = new ParamSendEntity();
            yEntity.setParaName("y");
            yEntity.setContenBody(y);
            ParamEntities.add(yEntity);
        }
        if (!TextUtils.isEmpty(x)) {
            ParamEntity xEntity = new ParamSendEntity();
            xEntity.setParaName("x");
            xEntity.setContenBody(x);
            ParamEntities.add(xEntity);
        }
        if (!TextUtils.isEmpty(distance)) {
            ParamEntity distanceEntity = new ParamSendEntity();
            distanceEntity.setParaName("distance");
            distanceEntity.setContenBody(distance);
            ParamEntities.add(distanceEntity);
        }
        serverResponse = queryFromCloud(params, ApiUrlConstants.NEARBY_GROUPS, ParamEntities, ServerResponseGroup.class);
        if (serverResponse != null && serverResponse.groups != null && serverResponse.groups.groups != null) {
            List<Group> groups = new ArrayList<Group>();
            for (Group group : serverResponse.groups.groups) {
                if (!TextUtils.equals(group.disabled, "true")) {
                    groups.add(group);
                }
            }
            // Disabled groups are removed from the response itself, so the caller never sees them.
            // The after cursor and all flag are cached for the next call.
            serverResponse.groups.groups = groups;
            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
            groupQueryCache.put(database, key, serverResponse.groups.getAfter(), serverResponse.groups.getAll());
            return serverResponse.groups;
        }
        return null;
    }

    /**
     * Fetches and stores a group only when no row with that id exists; for a stored group it
     * returns at once with no request. Storage errors are printed and swallowed, and observers are
     * not notified here.
     */
    @Override
    public void deleteGroup(String groupId) throws ConnectException, HttpException, HttpRequestStatusException {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (isGroupStored(groupId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupId);
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        ServerResponseGroup serverResponse = postToCloud(params, UrlConstant.groupInfo, ServerResponseGroup.class);
        if (serverResponse != null && serverResponse.group != null) {
            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
            try {
                storeGroup(serverResponse.group, database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when _groups has a row with this _id. The cursor is closed in finally, covering the
     * early return too.
     */
    private boolean isGroupStored(String groupId) {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), null, "_id=?", new String[]{groupId}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Builds the parameters shared by the search endpoints: pageSize always, then index, q,
     * verify, y and x each only when non-empty.
     */
    private ServerResponseGroup queryGroupsWithFilters(HashMap<String, String> params, UrlConstant url,
                                                       String index, int limit, String q, String verify, String y, String x) throws ConnectException,
            HttpException, HttpRequestStatusException {

        List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();

        ParamEntity limitEntity = new ParamSendEntity();
        limitEntity.setParaName("pageSize");
        limitEntity.setContenBody(String.valueOf(limit));
        ParamEntities.add(limitEntity);

        if (!TextUtils.isEmpty(index)) {
            ParamEntity afterEntity = new ParamSendEntity();
            afterEntity.setParaName("index");
            afterEntity.setContenBody(index);
            ParamEntities.add(afterEntity);
        }

        if (!TextUtils.isEmpty(q)) {
            ParamEntity qEntity = new ParamSendEntity();
            qEntity.setParaName("q");
            qEntity.setContenBody(q);
            ParamEntities.add(qEntity);
        }

        if (!TextUtils.isEmpty(verify)) {
            ParamEntity verifyEntity = new ParamSendEntity();
            verifyEntity.setParaName("verify");
            verifyEntity.setContenBody(verify);
            ParamEntities.add(verifyEntity);
        }

        if (!TextUtils.isEmpty(y)) {
            ParamEntity yEntity = new ParamSendEntity();
            yEntity.setParaName("y");
            yEntity.setContenBody(y);
            ParamEntities.add(yEntity);
        }

        if (!TextUtils.isEmpty(x)) {
            ParamEntity xEntity = new ParamSendEntity();
            xEntity.setParaName("x");
            xEntity.setContenBody(x);
            ParamEntities.add(xEntity);
        }
        return queryFromCloud(params, url, ParamEntities, ServerResponseGroup.class);
    }

    /**
     * Same as queryGroupsWithFilters, but sends the category as school_group_id and no
     * coordinates.
     */
    private ServerResponseGroup queryGroupsWithSchool(HashMap<String, String> params, UrlConstant url,
                                                      String index, int limit,
                                                      String q, String categoryId, String verify) throws ConnectException,
            HttpException, HttpRequestStatusException {

        List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();

        ParamEntity limitEntity = new ParamSendEntity();
        limitEntity.setParaName("pageSize");
        limitEntity.setContenBody(String.valueOf(limit));
        ParamEntities.add(limitEntity);

        if (!TextUtils.isEmpty(categoryId)) {
            ParamEntity categoryEntity = new ParamSendEntity();
            categoryEntity.setParaName("school_group_id");
            categoryEntity.setContenBody(categoryId);
            ParamEntities.add(categoryEntity);
        }

        if (!TextUtils.isEmpty(index)) {
            ParamEntity afterEntity = new ParamSendEntity();
            afterEntity.setParaName("index");
            afterEntity.setContenBody(index);
            ParamEntities.add(afterEntity);
        }

        if (!TextUtils.isEmpty(q)) {
            ParamEntity qEntity = new ParamSendEntity();
            qEntity.setParaName("q");
            qEntity.setContenBody(q);
            ParamEntities.add(qEntity);
        }

        if (!TextUtils.isEmpty(verify)) {
            ParamEntity verifyEntity = new ParamSendEntity();
            verifyEntity.setParaName("verify");
            verifyEntity.setContenBody(verify);
            ParamEntities.add(verifyEntity);
        }

        return queryFromCloud(params, url, ParamEntities, ServerResponseGroup.class);
    }

    /**
     * Fetches one page for GroupSyncTask. after defaults to "0"; before and a positive limit are
     * sent only when given; verify and type go out as verify and sj. queryFromCommunity selects
     * MY_COMMUNITIES, whose communities are converted to Groups, instead of selfEnterpriseGroup.
     */
    private Groups queryGroupsPage(String after, String before, int limit, int verify, int type, boolean queryFromCommunity) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("enterprise_id", "1");
        List<ParamEntity> ParamEntities = new ArrayList<ParamEntity>();
        if (limit > 0) {
            ParamEntity limitEntity = new ParamSendEntity();
            limitEntity.setParaName("limit");
            limitEntity.setContenBody(String.valueOf(limit));
            ParamEntities.add(limitEntity);
        }
        if (!TextUtils.isEmpty(before)) {
            ParamEntity beforeEntity = new ParamSendEntity();
            beforeEntity.setParaName("before");
            beforeEntity.setContenBody(before);
            ParamEntities.add(beforeEntity);
        }
        after = TextUtils.isEmpty(after) ? "0" : after;
        ParamEntity afterEntity = new ParamSendEntity();
        afterEntity.setParaName("after");
        afterEntity.setContenBody(after);
        ParamEntities.add(afterEntity);
        ParamEntity verifyEntity = new ParamSendEntity();
        verifyEntity.setParaName("verify");
        verifyEntity.setContenBody(String.valueOf(verify));
        ParamEntities.add(verifyEntity);
        ParamEntity typeEntity = new ParamSendEntity();
        typeEntity.setParaName("sj");
        typeEntity.setContenBody(String.valueOf(type));
        ParamEntities.add(typeEntity);
        if (!queryFromCommunity) {
            ServerResponseGroup response = queryFromCloud(params, UrlConstant.selfEnterpriseGroup, ParamEntities, ServerResponseGroup.class);
            return response.groups;
        } else {
            ServerResponseGroup response = queryFromCloud(params, UrlConstant.MY_COMMUNITIES, ParamEntities, ServerResponseGroup.class);
            return convertCommunities(response.communities);
        }
    }

    /**
     * Maps each community onto a Group carrying the fields the sync stores, with enterprise "1".
     * atFlag is true when atFloor is numerically greater than readFloor; for example atFloor "12"
     * and readFloor "10" give true. Each community is also passed to syncCommunity, and a failure
     * there is printed without stopping the conversion. Null communities give a Groups with no
     * cursors set.
     */
    private Groups convertCommunities(Communities communities) {
        Groups groups = new Groups();
        if (communities != null) {
            // the page's cursors, which the sync pages by
            groups.after = communities.after;
            groups.before = communities.before;
            groups.all = communities.all;
        }
        if (communities != null && communities.getList() != null) {
            for (SchoolCommunity community : communities.getList()) {
                Group group = new Group();
                group.id = community.getId();
                group.name = community.name;
                group.logo = community.logo;
                group.member_count = community.memberCount;
                group.enterprise_id = "1";
                group.verify = community.verify;
                group.owner_id = community.ownerId;
                group.privilege = community.privilege;
                group.atFlag = ConvertUtil.stringToInt(community.atFloor) > ConvertUtil.stringToInt(community.readFloor);
                groups.getList().add(group);
                try {
                    ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).syncCommunity(community);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return groups;
    }


    /**
     * Page loader for a full sync. allLoaded becomes true once a counted page reports all as
     * "true". pendingCount rises by each counted page's size and falls by each onItemsLoaded
     * count. When both show the sync is done, clearGroups starts the community sync, and
     * throttle(type) is called if sync is set.
     */
    private class GroupSyncTask extends CachedPageLoader<Groups, Group> {
        /**
         * Sent as sj with every page; notifyGroupChange overwrites it before each run.
         */
        public int type = 1;
        public boolean sync;
        /**
         * Once set, it stays true for the life of the task.
         */
        private boolean allLoaded = false;
        /**
         * Items counted but not yet reported loaded. Pages of 15 and 7 items raise it to 22, and
         * onItemsLoaded(15) followed by onItemsLoaded(7) bring it back to 0.
         */
        private int pendingCount = 0;
        /**
         * clearGroups creates tasks with true and notifyGroupChange with false.
         */
        public boolean queryCommunity;

        public GroupSyncTask(boolean queryCommunity) {
            this.queryCommunity = queryCommunity;
        }

        /**
         * The loader's page key becomes after and its offset becomes before. verify is always
         * Group.LEAGUE_VERIFY_ALL.
         */
        @Override
        public Groups queryPage(String cachedPageKey, String cachedPageOffset, int pageSize) throws Exception {
            return queryGroupsPage(cachedPageKey, cachedPageOffset, pageSize, Group.LEAGUE_VERIFY_ALL, type, queryCommunity);
        }

        @Override
        public boolean requiresLogin() {
            return true;
        }

        @Override
        public String getCacheKey() {
            return "_groups_1";
        }

        /**
         * Stores the page through saveEmotions on the loader's database. Then, in a separate
         * transaction on the helper's writable database, it copies each group's name, logo and
         * atFlag into its chat room (passing 6). An error in that pass is printed and leaves the
         * transaction unmarked, so it rolls back; chat-room observers are notified in finally
         * either way.
         */
        @Override
        public void storeItems(SQLiteDatabase database, List<Group> items) throws Exception {
            saveEmotions(items, database);
            ChatRoomCacheProcessor processor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            try {
                db.beginTransaction();
                for (Group group : items) {
                    ContentValues values = new ContentValues();
                    values.put("_title", group.name);
                    values.put("_avatar", group.logo);
                    values.put("_at_flag", (group.atFlag ? 1 : 0));
                    processor.updateChatRoom(group.id, 6, values, db);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                processor.notifyChatRoomsChanged();
            }
        }

        @Override
        public void notifyChanged() throws Exception {
            notifyDataChanged();
        }

        /**
         * Only pages with a non-null after are counted. For such a page, all "true" marks the sync
         * complete and its items are added to pendingCount before the base class saves the page.
         */
        @Override
        public void saveCollection(Groups groups, String cacheKey, String cacheValue) throws Exception {
            if (groups != null && groups.getAfter() != null) {
                allLoaded = allLoaded || TextUtils.equals(groups.getAll(), "true");
                if (groups.getList() != null) {
                    pendingCount += groups.getList().size();
                }
            }
            super.saveCollection(groups, cacheKey, cacheValue);
        }

        /**
         * Rebuilds the membership set from the table, then lowers pendingCount by count and
         * finishes the sync once every counted item is loaded.
         */
        @Override
        public void onItemsLoaded(int count) {
            synchronized (GroupProcessorImpl.this) {
                // The set is rebuilt from every stored verify-group row, so afterwards it mirrors
                // the _groups table. Entries use the "groupId|ownerId" form that updateGroupSetting
                // and removeGroup also use. Locking on the outer instance serializes this with
                // notifyGroupChange and onRefresh. The rows are read first, and the set is emptied
                // and refilled at once under LoochaCookie's lock: a membership check meanwhile (the
                // group's detail page) never finds it empty while the table is read.
                Set<String> rows = new HashSet<String>();
                SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query("_groups", null, null, null, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            String groupId = cursor.getString(cursor.getColumnIndex("_id"));
                            String ownerId = cursor.getString(cursor.getColumnIndex("_owner_id"));
                            String verify = cursor.getString(cursor.getColumnIndex("_verify"));
                            // Rows with a null id or owner are skipped.
                            if (groupId != null && ownerId != null) {
                                if (TextUtils.equals(verify, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                                    rows.add(groupId + "|" + ownerId);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception ignored) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                synchronized (LoochaCookie.class) {
                    LoochaCookie.clearGroupSet("group_set", LoochaCookie.getLoochaUserId());
                    Map<String, Set<String>> myGroups = LoochaCookie.getMyGroupMap(LoochaCookie.getLoochaUserId());
                    myGroups.get("group_set").addAll(rows);
                    LoochaCookie.saveMyGroupMap(LoochaCookie.getLoochaUserId(), myGroups);
                }
            }
            // For example, with allLoaded true, pendingCount 22 and count 22 it reaches 0, so
            // clearGroups runs.
            pendingCount -= count;
            if (allLoaded && pendingCount == 0) {
                clearGroups();
                if (sync) {
                    ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).throttle(type);
                }
            }
        }
    }

    @Override
    public ServerEntity loadEntityById(String id) {
        return loadGroup(id);
    }

    /**
     * Generic inserts go through storeGroup, so group settings and do-not-disturb are updated
     * along with the row.
     */
    @Override
    public void insertOrUpdate(ServerEntity element, SQLiteDatabase database) throws Exception {
        storeGroup((Group) element, database);
    }

    /**
     * Generic deletes go through removeGroup, which also drops the chat room and membership entry.
     */
    @Override
    public void deleteEntity(ServerEntity element, SQLiteDatabase database) throws Exception {
        removeGroup((Group) element, database);
    }
}
