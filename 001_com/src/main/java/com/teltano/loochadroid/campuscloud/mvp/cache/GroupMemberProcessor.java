/*
 * Caches group members fetched from the server in the local "_group_members" table and serves them
 * back as a cursor. fetchGroupMembers picks a time window from the action and the stored sync
 * times, calls requestGroupMembers, and hands the page to the inherited syncServerList. It also
 * copies any member count the server returns onto the cached group. removeMembers posts the
 * removal to the server first; only on status "0" does it queue a MemberDeleteTask, which deletes
 * the rows, lowers the cached member count in one transaction and then notifies observers.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.model.GroupDataSync;
import com.teltano.loochadroid.campuscloud.mvp.model.GroupMemberService;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseGMember;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberProcessor extends NewBaseProcessor<GMember> implements GroupMemberService<GMember> {

    @Override
    public String getTableName() {
        return "_group_members";
    }

    @Override
    public boolean notifyDataChanged() {
        // Both member query URIs are notified, so observers registered on either one re-query.
        LoochaApplication.getInstance().getContentResolver().notifyChange(FeatureUris.groupMembersQuery, null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(CampusUris.newGroupMemberQuery, null);
        return false;
    }

    @Override
    public void insertOrUpdate(GMember result, SQLiteDatabase db) throws Exception {
        // Rows are written with insertOrReplace, so a member already cached is overwritten. When
        // result.member is null, the name, avatar and user id columns get empty strings instead of
        // null; when it is not null, it must be a UserEntity for the casts to succeed.
        ContentValues cv = new ContentValues();
        cv.put("_member_id", result.getId());
        cv.put("_group_id", result.group_id);
        cv.put("_member_name", result.member != null ? ((UserEntity) result.member).name : "");
        cv.put("_member_avatar", result.member != null ? ((UserEntity) result.member).avatar : "");
        cv.put("_user_id", result.member != null ? ((UserEntity) result.member).id : "");
        cv.put("_create_time", result.time);
        cv.put("_update_time", result.update_time);
        cv.put("_privilege", result.privilege);
        cv.put("_school_name", result.school_name);
        DatabaseHelper.insertOrReplace(db, getTableName(), cv);
    }

    @Override
    public int fetchGroupMembers(String action, String group_id) throws HttpRequestStatusException, HttpException, ConnectException {
        int count = 0;
        // The sync-time key is per group, e.g. group "42" uses "_gmember_42", so each group keeps
        // its own paging window.
        String keyTime = "_gmember_" + group_id;
        String after_time = null;
        String before_time = null;
        int state = ConvertUtil.stringToInt(action);
        // State 0 requests with after_time "1" and no before time. Any other state pages backwards
        // from the stored before time, and returns 0 without any request when no before time is
        // stored.
        if (state == 0) {
            after_time = "1";
        } else {
            Pair<String, String> after_before = SyncTimeProcessor.getInstance().getAfterAndBefore(keyTime);
            before_time = after_before.second;
            if (TextUtils.isEmpty(before_time))
                return count;
        }
        GMembers result = requestGroupMembers(group_id, after_time, before_time, PAGE_SIZE);
        if (result != null) {
            // The condition is scoped to this group with an escaped, quoted id, e.g.
            // "_group_id='42'", so any clearing syncServerList does touches only this group's
            // rows.
            String clearCondition = "_group_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(group_id));
            syncServerList(result, keyTime,
                    state, SyncTimeProcessor.getInstance(),
                    clearCondition, GroupMemberService.class, true);
            //更新群成员数
            if (!TextUtils.isEmpty(result.member_count)) {
                // Only member_count is set on this fresh entity; the target group is passed
                // separately as group_id.
                CacheGroup groupEntity = new CacheGroup();
                groupEntity.member_count = result.member_count;
                GroupDataSync groupDataSync = ProcessorFactory.getProcessor(GroupDataSync.class);
                groupDataSync.updateGroup(groupEntity, group_id);
            }
            // The count is the size of this page only. When result is non-null, result.members
            // must also be non-null here.
            count = result.members.size();
        }
        return count;
    }

    @Override
    public GMembers requestGroupMembers(String groupId, String afterTime, String beforeTime, int count) throws HttpRequestStatusException,
            HttpException, ConnectException {
        // Apart from group_id these are the same fixed parameters removeMembers sends. A null
        // response from queryFromCloud makes this method return null.
        Map<String,String> paramPairs = new HashMap<String,String>();
        paramPairs.put("user_id", LoochaCookie.getLoochaUserId());
        paramPairs.put("enterprise_id", "1");
        paramPairs.put("group_id", groupId);
        ServerResponseGMember result = queryFromCloud(paramPairs, UrlConstant.groupMembers, afterTime, beforeTime, count,ServerResponseGMember.class);
        return result != null ? result.gmembers : null;
    }

    @Override
    public Cursor queryMembers(String groupId, String excludeIds) {
        // Each member is joined to its group so the owner's row gets _admin 1 and sorts first. The
        // LEFT JOIN keeps members whose group row is missing, and those rows get _admin 0.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT m.* ,");
        sb.append(" CASE WHEN m._user_id = g._owner_id THEN 1 ELSE 0 END _admin");
        sb.append(" FROM _group_members m LEFT JOIN _groups g ON m._group_id = g._id");
        sb.append(" WHERE m._group_id = '");
        // Single quotes are doubled so the id stays inside the SQL string literal, e.g. O'Neil
        // becomes O''Neil.
        sb.append(groupId == null ? null : groupId.replace("'", "''"));
        // Excluded user ids arrive comma separated, e.g. "7, '9'" becomes "m._user_id NOT IN
        // ('7','9')".
        sb.append(TextUtils.isEmpty(excludeIds) ? "'" : ("' AND m._user_id NOT IN  (" + toSqlInList(excludeIds) + ") "));
        sb.append(" ORDER BY _admin DESC");
        return DatabaseHelper.getInstance().rawQuery(sb.toString());
    }

    /**
     * Splits on commas, trims each piece, strips one matching pair of single or double quotes,
     * then re-quotes it with sqlEscapeString. An empty piece between two commas becomes ''.
     */
    private static String toSqlInList(String ids) {
        StringBuilder list = new StringBuilder();
        for (String id : ids.split(",")) {
            String value = id.trim();
            // The length check keeps a lone quote character from counting as both the opening and
            // the closing quote.
            if (value.length() >= 2
                    && ((value.startsWith("'") && value.endsWith("'"))
                    || (value.startsWith("\"") && value.endsWith("\"")))) {
                value = value.substring(1, value.length() - 1);
            }
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(DatabaseUtils.sqlEscapeString(value));
        }
        return list.toString();
    }

    @Override
    public Integer removeMembers(List<GMember> members) {
        // Returns 0 on success. It returns -1 for a null or empty list, a null response, a status
        // other than "0", or any exception.
        int sucess = 0;
        if (members == null || members.isEmpty())
            return -1;
        // Every member is sent under the first member's group id, and the local count update also
        // uses it.
        GMember all = members.get(0);
        Map<String,String> paramPairs = new HashMap<String,String>();
        paramPairs.put("user_id", LoochaCookie.getLoochaUserId());
        paramPairs.put("enterprise_id", "1");
        paramPairs.put("group_id", all.group_id);
        RecordIDList recordIDList = new RecordIDList();
        for (int i = 0; i < members.size(); i++) {
            RecordPair pair = new RecordPair();
            // The server is sent each member's user id, while deleteMember removes rows by member
            // id. Each member.member must be a non-null UserEntity; otherwise the exception is
            // caught and -1 is returned.
            pair.server = ((UserEntity)members.get(i).member).id;
            recordIDList.addRecordPair(pair);
        }
        try {
            ServerResponse response = postToCloud(paramPairs, UrlConstant.deleteGroupMembers, recordIDList);
            if (response == null || !"0".equals(response.getStatus())) {
                sucess = -1;
            } else {
                //缓存处理
                DatabaseHelper.getInstance();
                // The local delete is only queued, so this method can return before the rows are
                // gone.
                DatabaseHelper.executeTask(new MemberDeleteTask(members, all.group_id));
            }

        } catch (Exception e) {
            e.printStackTrace();
            sucess = -1;
        }
        return sucess;
    }

    class MemberDeleteTask extends DatabaseTasks.DatabaseTask {
        private List<GMember> members = null;
        String groupId;

        public MemberDeleteTask(List<GMember> members, String groupId) {
            this.members = members;
            this.groupId = groupId;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            // The deletes and the count update share one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction discards the whole batch.
            SQLiteDatabase db = DatabaseHelper.getInstance().beginTransaction();
            try {
                for (GMember member : members) {
                    deleteMember(member, db);
                }
                CacheGroup groupEntity = ProcessorFactory.getProcessor(GroupDataSync.class).getGroup(groupId);
                // For example, a cached count of "10" with 3 members removed stores 7. A result of
                // 0 or less leaves the stored count unchanged.
                int order = ConvertUtil.stringToInt(groupEntity.member_count) - members.size();
                if (order > 0) {
                    groupEntity.member_count = String.valueOf(order);
                    ProcessorFactory.getProcessor(GroupDataSync.class).updateGroup(groupEntity, groupEntity.id);
                }
                DatabaseHelper.getInstance().setTransactionSuccessful(db);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.getInstance().endTransaction(db);
            }
            // This notification runs after the transaction ends, whether it committed or not.
            ProcessorFactory.getProcessor(GroupMemberService.class).notifyDataChanged();
            return false;
        }
    }

    /**
     * Deletes one row by member id with a bound argument. The caller's db is used, so the delete
     * joins any open transaction.
     */
    public void deleteMember(GMember member, SQLiteDatabase db) throws Exception {
        String sql = "DELETE FROM _group_members WHERE _member_id= ?";
        db.execSQL(sql, new Object[]{member.getId()});
    }

}
