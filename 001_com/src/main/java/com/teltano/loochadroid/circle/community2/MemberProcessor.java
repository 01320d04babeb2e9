/*
 * Keeps community member rows in the local _community_member table and fetches member pages from
 * the community member endpoint. Every request sends the current user id and the community id as
 * headers. It also sends verify, after and limit as parameters. The methods differ in where the
 * after cursor comes from and where the result goes. countMembers hands its page to enqueueQuery
 * and keys it with a SyncTimeProcessor cursor. getMemberList only converts the page into
 * GroupMemberEntry objects and keeps its own cursor in the cache field, while getMembers keeps no
 * cursor at all. Role changes and removals edit the table directly and then notify the member Uri.
 */
package com.teltano.loochadroid.circle.community2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.api.GroupMemberApi;
import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.community.CommunityUrl;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.model.server.ServerResponseGMember;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberProcessor extends NewBaseProcessor<GMember> implements GroupMemberApi<GMember> {
    /**
     * Holds the after cursors used by getMemberList, keyed per community and verify value; it is
     * separate from the SyncTimeProcessor cursors read by countMembers, so the two paging
     * sequences never move each other.
     */
    private CacheStore cache = new com.teltano.loochadroid.utils.StringPairCache();

    @Override
    public String getTableName() {
        return "_community_member";
    }

    @Override
    public boolean notifyDataChanged() {
        // Observers of CommunityUris.memberUri re-query after a local change; setMemberRole and
        // removeGroupMember call this themselves after writing.
        LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.memberUri, null);
        return false;
    }

    @Override
    public void onLoaded(GMember entity) {
        super.onLoaded(entity);
    }

    @Override
    public boolean hasEntity(String id) {
        // The existence test is delegated to exists2 with the member id, and isEntityDeleted
        // simply returns its inverse.
        return exists2(id);
    }

    @Override
    public boolean isEntityDeleted(String id) {
        return !exists2(id);
    }

    @Override
    public void insertOrUpdate(GMember entity, SQLiteDatabase db) throws Exception {
        GroupMemberEntry cache = new GroupMemberEntry();
        ContentValues cv = cache.toContentValues(null, entity);
        DatabaseHelper2.upsert(db, getTableName(), cv);
    }

    @Override
    public int countMembers(String groupId) throws ConnectException, HttpException, HttpRequestStatusException {
        int count = 0;
        String key = "_community_normal_member_" + groupId;
        String after = SyncTimeProcessor.getInstance().getAfterAndBefore(key).first;
        // An empty cursor means nothing was synced yet for this group, so the request starts from
        // "1".
        if (TextUtils.isEmpty(after))
            after = "1";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("community_id", groupId);
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamSendEntity param5 = new ParamSendEntity();
        param5.setParaName("verify");
        param5.setContenBody(String.valueOf(0));
        params.add(param5);

        ParamSendEntity param1 = new ParamSendEntity();
        param1.setParaName("after");
        param1.setContenBody(after);
        params.add(param1);
        ParamSendEntity param6 = new ParamSendEntity();
        param6.setParaName("limit");
        param6.setContenBody("500");
        params.add(param6);
        ServerResponseGMember response = queryFromCloud(headers, CommunityUrl.communityMember, params, ServerResponseGMember.class);
        if (response != null && response.gmembers != null && !response.gmembers.getList().isEmpty()) {
            // Each member is stamped with the group id here, so the rows written through
            // enqueueQuery carry _group_id and match the where clause built below.
            for (GMember gmember : response.gmembers.getList()
                    ) {
                gmember.group_id = groupId;
            }
            // The where clause scopes enqueueQuery to this group's rows, and the key names the
            // sync cursor it works with; reload is passed as 0.
            String where = "_group_id=" + groupId;
            enqueueQuery(response.gmembers, key, 0, SyncTimeProcessor.getInstance(), where, GroupMemberApi.class);
            count = response.gmembers.getList().size();
        }
        return count;
    }

    @Override
    public GMembers getMembers(String id) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("community_id", id);
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamSendEntity param5 = new ParamSendEntity();
        param5.setParaName("verify");
        param5.setContenBody(String.valueOf(0));
        params.add(param5);
        ParamSendEntity param1 = new ParamSendEntity();
        param1.setParaName("after");
        param1.setContenBody("1");
        params.add(param1);
        ParamSendEntity param6 = new ParamSendEntity();
        param6.setParaName("limit");
        param6.setContenBody("5");
        params.add(param6);
        ServerResponseGMember response = queryFromCloud(headers, CommunityUrl.communityMember, params, ServerResponseGMember.class);
        return response != null && response.gmembers != null && !response.gmembers.getList().isEmpty() ? response.gmembers : null;
    }

    @Override
    public List<GroupMemberEntry> getMemberList(String type, String id, int verify) throws ConnectException, HttpException, HttpRequestStatusException {
        // One cursor per community and verify value, e.g. community 12 with verify 1 gives
        // _community_other_member_12_1, so each verify filter pages on its own.
        String key = "_community_other_member_" + id + "_" + verify;
        String after = cache.getAfterAndBefore(key).first;
        // type "0" restarts from "1" even when a cursor is stored; any other type continues from
        // the stored cursor.
        if (TextUtils.equals(type, "0") || TextUtils.isEmpty(after))
            after = "1";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("community_id", id);
        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamSendEntity param5 = new ParamSendEntity();
        param5.setParaName("verify");
        param5.setContenBody(String.valueOf(verify));
        params.add(param5);
        ParamSendEntity param1 = new ParamSendEntity();
        param1.setParaName("after");
        param1.setContenBody(after);
        params.add(param1);
        ParamSendEntity param6 = new ParamSendEntity();
        param6.setParaName("limit");
        param6.setContenBody("500");
        params.add(param6);
        ServerResponseGMember response = queryFromCloud(headers, CommunityUrl.communityMember, params, ServerResponseGMember.class);
        List<GroupMemberEntry> entryList = new ArrayList<GroupMemberEntry>();
        if (response != null && response.gmembers != null) {
            for (GMember member : response.gmembers.getList()
                    ) {
                GroupMemberEntry cacheBean = new GroupMemberEntry();
                cacheBean.parseMember(member);
                entryList.add(cacheBean);
            }
            // The page's after value is saved even when the list is empty, so the next non-restart
            // call continues from it; nothing here is written to the database.
            cache.save(null, key, response.gmembers.getAfter(), null);
        }
        return entryList;
    }

    @Override
    public void setMemberRole(int role, String member) {
        // Changes only the local row: the member id is matched against _id and the role is written
        // to _privilege, with no server request.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_privilege", role);
        String[] whereArgs = new String[]{member};
        db.update(getTableName(), cv, "_id=?", whereArgs);
        notifyDataChanged();
    }

    @Override
    public void removeGroupMember(String member) {
        // Deletes only the local row whose _id is the member id; no server call is made.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        String[] whereArgs = new String[]{member};
        db.delete(getTableName(), "_id=?", whereArgs);
        notifyDataChanged();
    }
}
