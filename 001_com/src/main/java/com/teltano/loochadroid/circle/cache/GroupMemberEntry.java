/*
 * Caches one member of a group as a database row, built from the server's member model.
 * parseMember copies the membership data and the nested user's profile into the fields and derives
 * pinyin from the name. toContentValues runs it and writes each field under its column name, and
 * fromCursor reads a stored row back. Missing source values leave the entry's previous values in
 * place.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ConvertUtil;

public class GroupMemberEntry implements CacheElement{
	public String id;
	public String userId;
	public String name;
	public String pinyin;
	public String avatar;
	public String groupId;
	public String verifyState;
	public String enterpriseId;
	/**
	 * Boxed so an unknown privilege or timestamp can stay null; getPrivilege unboxes through
	 * ConvertUtil.
	 */
	private Integer privilege;
	private Long time;
	private Long updateTime;
		
	/**
	 * Parses the member before writing, so the freshly derived pinyin goes into the row. A null
	 * values object is replaced with a new one, which is returned.
	 */
	public ContentValues toContentValues(ContentValues values,GMember member) {
		if(values==null){
			values = new ContentValues();
		}
		parseMember(member);
		MessageContent.putContentValuesNotNull(values, "_id",this.id);
		MessageContent.putContentValuesNotNull(values, "_user_id",this.userId);
		MessageContent.putContentValuesNotNull(values, "_name",this.name);
		MessageContent.putContentValuesNotNull(values, "_pinyin",this.pinyin);
		MessageContent.putContentValuesNotNull(values, "_avatar",this.avatar);
		MessageContent.putContentValuesNotNull(values, "_time",this.time);
		MessageContent.putContentValuesNotNull(values, "_update_time",this.updateTime);
		MessageContent.putContentValuesNotNull(values, "_group_id",this.groupId);
		MessageContent.putContentValuesNotNull(values, "_privilege",this.privilege);
		MessageContent.putContentValuesNotNull(values, "_verify_state",this.verifyState);
		MessageContent.putContentValuesNotNull(values, "_enterprise_id",this.enterpriseId);
		return values;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null){
			 int index = cursor.getColumnIndex("_id");
			 if(index != -1){
				 this.id = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_user_id");
			 if(index != -1){
				 this.userId = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_name");
			 if(index != -1){
				 this.name = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_pinyin");
			 if(index != -1){
				 this.pinyin = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_avatar");
			 if(index != -1){
				 this.avatar = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_group_id");
			 if(index != -1){
				 this.groupId = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_verify_state");
			 if(index != -1){
				 this.verifyState = cursor.getString(index);
			 }
			 
			 index = cursor.getColumnIndex("_enterprise_id");
			 if(index != -1){
				 this.enterpriseId = cursor.getString(index);
			 }		 
			 
			 // Privilege and both timestamps are stored as text and converted only when non-empty,
			 // so a NULL cell keeps the field as it was, as does a missing column with index -1.
			 index = cursor.getColumnIndex("_privilege");
			 if(index != -1){
				 String value = cursor.getString(index);
				 if(!TextUtils.isEmpty(value)){
					 privilege = ConvertUtil.stringToInt(value);
				 }
			 }
			 
			 index = cursor.getColumnIndex("_time");
			 if(index != -1){
				 String value = cursor.getString(index);
				 if(!TextUtils.isEmpty(value)){
					 time = ConvertUtil.stringToLong(value);
				 }
			 }
			 
			 index = cursor.getColumnIndex("_update_time");
			 if(index != -1){
				 String value = cursor.getString(index);
				 if(!TextUtils.isEmpty(value)){
					 updateTime = ConvertUtil.stringToLong(value);
				 }
			 }
		}
	}	
	
	/**
	 * Returns false without changes for a null member. User id, name, avatar, verify state and
	 * enterprise id come from the nested member.member, while privilege, times and group id sit on
	 * the membership itself; each is copied only when non-null.
	 */
	public boolean parseMember(GMember member){
		boolean result = false;
		if(member != null){
		    if(member.getId() != null){
		    	id = member.getId();
		    }
		    
		    if(member.member!=null){
		    	if(member.member.id != null){
		    		userId = member.member.id;
		    	}
		    	
		    	if(member.member.name != null){
		    		name = member.member.name;
		    	}
		    	
		    	if(member.member.avatar != null){
		    		avatar = member.member.avatar;
		    	}
				
				if(member.member.verifyState != null){
					verifyState = member.member.verifyState;
				}				
				
				if(member.member.enterprise_id != null){
					enterpriseId = member.member.enterprise_id;
				}				
				
		    }
		    
		    if(member.privilege != null){
		    	privilege = ConvertUtil.stringToInt(member.privilege);
		    }
		    
		    if(member.time != null){
		    	time = ConvertUtil.stringToLong(member.time);
		    }
		    
		    if(member.update_time != null){
		    	updateTime = ConvertUtil.stringToLong(member.update_time);
		    }
		    
		    if(member.group_id != null){
		    	groupId = member.group_id;
		    }
		   
		    // Must follow the name assignment so that pinyin matches the current name. It runs
		    // even without a nested user, recomputing from whatever name the entry already holds.
		    pinyin = CacheFriend.parsePinyin(name, null);
			result = true;
		}
		
		return result;
 }
	
	/**
	 * Unlike CommunityEntry, which maps an unknown privilege to -1, this one leaves a null
	 * privilege to ConvertUtil.returnInt.
	 */
	public int getPrivilege(){
		return ConvertUtil.returnInt(privilege);
	}

	@Override
	public ContentValues fillContentValues(ContentValues contentValues,Object object) {
		return toContentValues(contentValues, (GMember)object);
	}

	@Override
	public boolean parserElement(Object object) {
		return parseMember((GMember) object);
	}	

	
}
