package com.teltano.loochadroid.campuscloud.mvp.service.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseGMember;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

public class GroupMemberCacheProcessor extends NewBaseProcessor<GMember> implements GroupMemberProcessor<GMember> {

	@Override
	public String getTableName() {
		return "_group_members";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.groupMembersQueryUri, null);
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(CampusUris.newGroupMemberQueryUri, null);
		return false;
	}

	@Override
	public void insertOrUpdate(GMember member, SQLiteDatabase db) throws Exception {
		ContentValues value = new ContentValues();
		value.put("_member_id", member.getId());
		value.put("_group_id", member.group_id);
		value.put("_member_name", member.member != null ? member.member.name : "");
		value.put("_member_avatar", member.member != null ? member.member.avatar : "");
		value.put("_user_id", member.member != null ? member.member.id : "");
		value.put("_create_time", member.time);
		value.put("_update_time", member.update_time);
		value.put("_privilege", member.privilege);
		value.put("_school_name", member.school_name);
		DatabaseHelper2.upsert(db, getTableName(), value);
	}
	@Override
	public int countMembers(String flag, String id) throws HttpRequestStatusException, HttpException, ConnectException {
		int size = 0;
		GMembers members = null;
		String tag = "_gmember_" + id;
		int whitchPage = ConvertUtil.stringToInt(flag);
		String refreshFlag = null;
		String before = null;
		// page 0 requests a fresh list; later pages continue from the stored sync point
		if (whitchPage == 0) {
			refreshFlag = "1";
		} else {
			before = SyncTimeStore.getInstance().getAfterAndBefore(tag).second;
			if (TextUtils.isEmpty(before)) {
				return size;
			}
		}
		members = fetchMembers(id, refreshFlag, before, extendedLimit);
		if (members != null) {
			String where = "_group_id=" + DatabaseUtils.sqlEscapeString(id);
			enqueueQueryFlagged(members, tag, whitchPage, SyncTimeStore.getInstance(), where, GroupMemberProcessor.class, true);
			if(!TextUtils.isEmpty(members.member_count)) {
				CacheGroup group = new CacheGroup();
				group.member_count = members.member_count;
				ProcessorFactory.getProcessor(GroupProcessor.class).updateElement(group, id);
			}
			size = members.members.size();
		}
		return size;
	}
	@Override
	public GMembers fetchMembers(String id, String whitchpage, String after, int pagesize) throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", LoochaCookie.getLoochaUserId());
		map.put("enterprise_id", "1");
		map.put("group_id", id);
		ServerResponseGMember response = queryFromCloud(map, UrlConstant.groupInfo, whitchpage, after, pagesize, ServerResponseGMember.class);
		return response != null ? response.gmembers : null;
	}

	@Override
	public Cursor queryMembers(String id, String queryWhere) {
		String sql = "SELECT m.* , CASE WHEN m._user_id = g._owner_id THEN 1 ELSE 0 END _admin FROM _group_members m "
				+ "LEFT JOIN _groups g ON m._group_id = g._id WHERE m._group_id = " + DatabaseUtils.sqlEscapeString(id) + (TextUtils.isEmpty(queryWhere)?"" : " AND m._user_id NOT IN " + " (" + queryWhere + ") ")
				+ " ORDER BY _admin DESC";
		return DatabaseHelper2.getInstance().rawQuery(sql);
	}
	@Override
	public Integer saveMembers(List<GMember> members) {
		int code = 0;
		if (members == null || members.isEmpty()) {
			code = -1;
			return code;
		}
		GMember force_member = members.get(0);
		HashMap<String, String> whereCondition = new HashMap<String, String>();
		whereCondition.put("user_id", LoochaCookie.getLoochaUserId());
		whereCondition.put("enterprise_id", "1");
		whereCondition.put("group_id", force_member.group_id);
		RecordIDList recodeid = new RecordIDList();
		for (int i = 0; i < members.size(); i++) {
			RecordPair record = new RecordPair();
			record.server = members.get(i).member.id;
			recodeid.addRecordPair(record);
		}
		try {
			ServerResponse response = postToCloud(whereCondition, UrlConstant.kickMembers, recodeid);
			if (response == null || !"0".equals(response.getStatus())) {
				code = -1;
			}
			if (code == 0) {
				DatabaseHelper2.getInstance();
				DatabaseHelper2.execute(new DeleteMembersTask(members,force_member.group_id));
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
		}

		return code;
	}
	public void deleteEntity(GMember entity, SQLiteDatabase db) throws Exception {
		String sql = "DELETE FROM _group_members WHERE _member_id= ?";
		db.execSQL(sql, new Object[]{entity.getId()});
	}

	// Removes the given members locally and lowers the cached member count of their group.
	class DeleteMembersTask extends DatabaseTasks.DatabaseTask {
		private List<GMember> members = null;
		String groupId;
		public DeleteMembersTask(List<GMember> members,String groupId) {
			this.members = members;
			this.groupId = groupId;
			setPriority(-1);
		}
		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper2.getInstance().beginTransaction();
			try {
				for (GMember member : members) {
					deleteEntity(member, db);
				}
				int size = 0;
				CacheGroup group = ProcessorFactory.getProcessor(GroupProcessor.class).findGroupById(groupId);
				size = ConvertUtil.stringToInt(group.member_count) - members.size() ;
				if(size > 0) {
					group.member_count = String.valueOf(size);
					ProcessorFactory.getProcessor(GroupProcessor.class).updateElement(group,group.id);
				}
				DatabaseHelper2.getInstance().setTransactionSuccessful(db);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseHelper2.getInstance().endTransaction(db);
			}
			ProcessorFactory.getProcessor(GroupMemberProcessor.class).notifyDataChanged();
			return false;
		}
	}
}
