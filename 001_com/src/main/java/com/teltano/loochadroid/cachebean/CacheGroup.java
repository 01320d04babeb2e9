/*
 * Caches a server Group as a flat local row and converts it back. parserElement merges a Group
 * into the fields. fillContentValues runs that merge and then writes the fields under
 * underscore-prefixed column names. fromCursor reads those columns back, and getGroup rebuilds a
 * Group from whatever the fields hold. Most fields are overwritten only when the incoming value is
 * non-empty, so one instance can absorb partial server payloads without losing earlier values.
 * Fields such as update_time, attribute, loc and qrcode are never written to the row, so a Group
 * rebuilt after a database round trip lacks them.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.campus.UserEntity;

import java.util.ArrayList;

public class CacheGroup implements CacheElement<Group>{

	public String id; // 群id
	public String managerId;
	public String managerName;
	public String managerAvatar;
	public String name; // 群名称
	public String member_count; // 群成员数量
	public String description; // 群描述
	public String disabled; // 是否可用
	public String time; // 创建时间点
	public String update_time; // 更新时间
	public String attribute; // 属性
	public String enterprise_id; // 所属企业
	public String cover; // 群封面
	public String cover_id;
	public String type;
	public String def_privilege;
	public String logo;
	public long logoId;
	public String tag;
	public String all_credit;
	public String searchWord;
	public String inviteMessageId;//invite message  id
	public String signature;
	public String verify;
	public String qrcode;
	public String privilege;

	/**
	 * Unlike most string fields, both ints are overwritten by parserElement every time, whatever
	 * the incoming value.
	 */
	public int isInvitedGroup = 0;
	public int notifyFlag = 0;
	/**
	 * Starts as an empty GroupLoc, but parserElement replaces it with element.loc as it comes,
	 * which can be null.
	 */
	public GroupLoc loc =new GroupLoc();
	public String max_member;
	@Deprecated
	public boolean checked = false;
	public String school_group_id;
	public String province_id; // 省Id
	public String city_id; // 城市Id
	public String school_id; // 学校Id
	public String school_name; // 学校名

	public CacheGroup() {
	}

	public CacheGroup(Group element) {
		parserElement(element);
	}
	
	/**
	 * Creates the ContentValues when the caller passes null. The merge runs before writing, so the
	 * columns hold the previous field values overlaid with the non-empty parts of element. With a
	 * null element the merge does nothing and the current fields are written unchanged.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues contentValues,
			Group element) {
		if(contentValues == null) {
			contentValues = new ContentValues();
		}
		parserElement(element);
		MessageContent.putContentValuesNotNull(contentValues, "_id", id);
		MessageContent.putContentValuesNotNull(contentValues, "_name", name);
		MessageContent.putContentValuesNotNull(contentValues, "_logo", logo);
		MessageContent.putContentValuesNotNull(contentValues, "_description", description);
		MessageContent.putContentValuesNotNull(contentValues, "_type", type);
		MessageContent.putContentValuesNotNull(contentValues, "_tags", tag);
		MessageContent.putContentValuesNotNull(contentValues, "_member_count", member_count);
		MessageContent.putContentValuesNotNull(contentValues, "_creator_name", managerName);
		MessageContent.putContentValuesNotNull(contentValues, "_owner_id", managerId);
		MessageContent.putContentValuesNotNull(contentValues, "_creator_avatar", managerAvatar);
		MessageContent.putContentValuesNotNull(contentValues, "_isinvited_group", isInvitedGroup);
		MessageContent.putContentValuesNotNull(contentValues, "_background", cover);
		MessageContent.putContentValuesNotNull(contentValues, "_signature", signature);
		MessageContent.putContentValuesNotNull(contentValues, "_cover_id", cover_id);
		MessageContent.putContentValuesNotNull(contentValues, "_max_member", max_member);
		// The stored verify goes through getVerify, so a group of type "201" is saved with
		// Group.LEAGUE_VERIFY_SUCCESS whatever its own verify value is.
		MessageContent.putContentValuesNotNull(contentValues, "_verify", getVerify());
		MessageContent.putContentValuesNotNull(contentValues, "_school_name", school_name);
		MessageContent.putContentValuesNotNull(contentValues, "_enterprise_id", enterprise_id);
		MessageContent.putContentValuesNotNull(contentValues, "_create_time", time);
		MessageContent.putContentValuesNotNull(contentValues, "_invite_message_id", inviteMessageId);
		MessageContent.putContentValuesNotNull(contentValues, "_privilege", privilege);
		return contentValues;
	}

	/**
	 * Returns false and changes nothing for a null element. Most string fields are copied only
	 * when non-empty, so an empty or null incoming value keeps the old one; for example, a cached
	 * name "A" merged with a Group whose name is "" stays "A".
	 */
	@Override
	public boolean parserElement(Group element) {
		if(element != null) {
			if(!TextUtils.isEmpty(element.id)) {
				this.id = element.id;
			}
			// When a manager object is present, its id, name and avatar all replace the cached
			// ones, even if they are null. Without it, only managerId is taken from owner_id, and
			// the cached name and avatar are left alone.
			if(element.manager != null){
				this.managerId = element.manager.id;
				this.managerName = element.manager.name;
				this.managerAvatar = element.manager.avatar;
			}else {
			    this.managerId = element.owner_id;//兼容无用户资料情况
			}
			if(!TextUtils.isEmpty(element.name)) {
				this.name = element.name;
			}
			if(!TextUtils.isEmpty(element.description)) {
				this.description = element.description;
			}
			if(!TextUtils.isEmpty(element.disabled)) {
				this.disabled = element.disabled;
			}
			if(!TextUtils.isEmpty(element.time)) {
				this.time = element.time;
			}
			if(!TextUtils.isEmpty(element.update_time)) {
				this.update_time = element.update_time;
			}
			if(!TextUtils.isEmpty(element.attribute)) {
				this.attribute = element.attribute;
			}
			if(!TextUtils.isEmpty(element.enterprise_id)) {
				this.enterprise_id = element.enterprise_id;
			}
			if(!TextUtils.isEmpty(element.type)) {
				this.type = element.type;
			}
			if(!TextUtils.isEmpty(element.def_privilege)) {
				this.def_privilege = element.def_privilege;
			}
			if(!TextUtils.isEmpty(element.logo)) {
				this.logo = element.logo;
			}
			// Only a positive incoming id replaces the cached one, so 0 or a negative value never
			// clears it.
			if(element.logoId > 0) {
				this.logoId = element.logoId;
			}
			// The tag list is stored as the single string from getTagsStr. An empty or null list
			// leaves the previous string.
			if(!(element.tags == null || element.tags.isEmpty())) {
				this.tag = element.getTagsStr();
			}
			if(!TextUtils.isEmpty(element.member_count)) {
				this.member_count = element.member_count;
			}
			if(!TextUtils.isEmpty(element.max_member)) {
				this.max_member = element.max_member;
			}
			if(!TextUtils.isEmpty(element.all_credit)) {
				this.all_credit = element.all_credit;
			}
			if(!TextUtils.isEmpty(element.searchWord)) {
				this.searchWord = element.searchWord;
			}
			if(!TextUtils.isEmpty(element.inviteMessageId)) {
				this.inviteMessageId = element.inviteMessageId;
			}
			if(!TextUtils.isEmpty(element.cover)) {
				this.cover = element.cover;
			}
			if(!TextUtils.isEmpty(element.cover_id)) {
				this.cover_id = element.cover_id;
			}
			if(!TextUtils.isEmpty(element.school_group_id)) {
				this.school_group_id = element.school_group_id;
			}
			if(!TextUtils.isEmpty(element.signature)){
				this.signature = element.signature;
			}
			if(!TextUtils.isEmpty(element.verify)) {
				this.verify = element.verify;
			}
			if (!TextUtils.isEmpty(element.province_id)) {
				this.province_id = element.province_id;
			}
			if (!TextUtils.isEmpty(element.city_id)) {
				this.city_id = element.city_id;
			}
			if (!TextUtils.isEmpty(element.school_id)) {
				this.school_id = element.school_id;
			}
			if (!TextUtils.isEmpty(element.school_name)) {
				this.school_name = element.school_name;
			}
			// These assignments ignore emptiness: isInvitedGroup and loc are taken as they come,
			// and a null receiveMsg becomes a notifyFlag of 1.
			this.isInvitedGroup = element.isInvitedGroup;
			this.notifyFlag = element.receiveMsg == null ? 1 : element.receiveMsg;
			this.loc = element.loc;
			if(!TextUtils.isEmpty(element.qrcode)){
				this.qrcode = element.qrcode;
			}
			if(!TextUtils.isEmpty(element.privilege)) {
				this.privilege = element.privilege;
			}
			return true;
		}
		return false;
	}

	/**
	 * A null cursor is ignored. A column absent from the cursor (index -1) leaves its field
	 * untouched, so a query that selects only some columns refreshes only those fields.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null) {
			int index = cursor.getColumnIndex("_id");
			if(index != -1) {
				this.id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_name");
			if(index != -1) {
				this.name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_logo");
			if(index != -1) {
				this.logo = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_description");
			if(index != -1) {
				this.description = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_type");
			if(index != -1) {
				this.type = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_tags");
			if(index != -1) {
				this.tag = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_member_count");
			if(index != -1) {
				this.member_count = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_creator_name");
			if(index != -1) {
				this.managerName = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_owner_id");
			if(index != -1) {
				this.managerId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_creator_avatar");
			if(index != -1) {
				this.managerAvatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_isinvited_group");
			if(index != -1) {
				this.isInvitedGroup = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_background");
			if(index != -1) {
				this.cover = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_signature");
			if(index != -1){
				this.signature = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_cover_id");
			if(index != -1) {
				this.cover_id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_max_member");
			if(index != -1) {
				this.max_member = cursor.getString(index);
			}
			// The verify column is skipped for type "201" groups. This check relies on _type
			// having been read earlier in this method; moved above that read, it would test the
			// previous type.
			index = cursor.getColumnIndex("_verify");
			if(index != -1 && !isGradeGroup()) {
				this.verify = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_school_name");
			if(index != -1) {
				this.school_name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_enterprise_id");
			if(index != -1) {
				this.enterprise_id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_create_time");
			if(index != -1) {
				this.time = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_invite_message_id");
			if(index != -1) {
				this.inviteMessageId = cursor.getString(index);
			}
			// fillContentValues writes no _notify column, so this read is the only way notifyFlag
			// comes from a row.
			index=cursor.getColumnIndex("_notify");
			if (index!=-1){
				notifyFlag=cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_privilege");
			if(index != -1) {
				this.privilege = cursor.getString(index);
			}
		}
	}
	
	/**
	 * Grade groups report Group.LEAGUE_VERIFY_SUCCESS as a decimal string; any other group gets
	 * the raw verify field, which may be null.
	 */
	public String getVerify() {
		return isGradeGroup() ? String.valueOf(Group.LEAGUE_VERIFY_SUCCESS) : verify;
	}
	
	/**
	 * True only when type is exactly the string "201"; a null type gives false.
	 */
	public boolean isGradeGroup() {
		return String.valueOf(201).equals(type);
	}
	
	/**
	 * owner_id and user_id both get managerId, and a manager entity is always created, even when
	 * every manager field is null. The tags list always has exactly one entry, the stored tag
	 * string, which is null if no tag was ever set. verify is copied raw rather than through
	 * getVerify, and receiveMsg takes notifyFlag.
	 */
	public Group getGroup() {
		Group group = new Group();
		group.id = this.id;
		group.user_id = this.managerId;
		group.owner_id = this.managerId;
		group.manager = new UserEntity(managerId, managerName, managerAvatar);
		group.name = this.name;
		group.description = this.description;
		group.disabled = this.disabled;
		group.time = this.time;
		group.update_time = this.update_time;
		group.attribute = this.attribute;
		group.enterprise_id = this.enterprise_id;
		group.type = this.type;
		group.def_privilege = this.def_privilege;
		group.logo = this.logo;
		group.logoId = this.logoId;
		group.tags = new ArrayList<String>();
		group.tags.add(this.tag);
		group.member_count = this.member_count;
		group.max_member = this.max_member;
		group.all_credit = this.all_credit;
		group.searchWord = this.searchWord;
		group.inviteMessageId = this.inviteMessageId;
		group.cover = this.cover;
		group.cover_id = this.cover_id;
		group.school_group_id = this.school_group_id;
		group.signature = this.signature;
		group.verify = this.verify;
		group.province_id = this.province_id;
		group.city_id = this.city_id;
		group.school_id = this.school_id;
		group.school_name = this.school_name;
		group.isInvitedGroup = isInvitedGroup;
		group.receiveMsg = notifyFlag;
		group.loc=loc;
		group.qrcode = qrcode;
		group.privilege = this.privilege;
		return group;
	}

}
