/*
 * Holds one community row for a local cache. fromCommunity merges a server SchoolCommunity into
 * the public fields. toContentValues runs that merge and then writes the fields out under
 * underscore-prefixed column names, and fromCursor reads the same columns back. The fields are
 * shared state across these calls: a merge overwrites only the fields the server object carries,
 * so earlier values survive into the next write. The banner fields and taskCount are filled only
 * from a cursor, and only when it has those columns.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.model.server.SchoolCommunity;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CircleCommunity implements CacheElement{
	public String communityId;
	public String name;
	public String desc;
	public String memberCount;
	public String maxMember;
	public String logo;
	public String allTask;
	public String finishTask;
	public String privilege;
	public String lastFloor;
	public String readFloor;
	public String userId;
	public String userName;
	public String message;
	public String messageId;
	public String bannerId;
	public String bannerImg;
	public String bannerMsg;
	public int taskCount;
	/**
	 * True while a mention is unread. It is set from atFloor in fromCommunity or from the stored
	 * 1/0 value in fromCursor, and starts false on a new instance.
	 */
	public boolean atFlag=false;
	
	/**
	 * The entity must be a SchoolCommunity or the cast throws ClassCastException. A null passes
	 * the cast, and then the current fields are written unchanged.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues values, Object entity) {
		return toContentValues(values, (SchoolCommunity)entity);
	}


	/**
	 * Casts the same way as fillContentValues and returns false only for a null entity.
	 */
	@Override
	public boolean parserElement(Object entity) {
		return fromCommunity((SchoolCommunity)entity);
	}
	
	
	/**
	 * A null values gets a fresh ContentValues; otherwise the caller's object is filled and
	 * returned. The merge runs first, so the columns reflect this instance after the update, not
	 * just the model.
	 */
	public ContentValues toContentValues(ContentValues values,SchoolCommunity model){
		if(values == null){
			values = new ContentValues();			
		}
		fromCommunity(model);		
		MessageContent.putContentValuesNotNull(values, "_id", communityId);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_desc", desc);
		MessageContent.putContentValuesNotNull(values, "_member_count", memberCount);
		MessageContent.putContentValuesNotNull(values, "_max_member", maxMember);
		MessageContent.putContentValuesNotNull(values, "_logo", logo);
		MessageContent.putContentValuesNotNull(values, "_all_task", allTask);
		MessageContent.putContentValuesNotNull(values, "_finish_task", finishTask);
		MessageContent.putContentValuesNotNull(values, "_privilege", privilege);
		MessageContent.putContentValuesNotNull(values, "_last_floor", lastFloor);
		MessageContent.putContentValuesNotNull(values, "_read_floor", readFloor);
		// Stored as 1 or 0 so fromCursor can map it back with == 1.
		int atFlag = this.atFlag?1:0;
		MessageContent.putContentValuesNotNull(values, "_at_flag", atFlag);
		MessageContent.putContentValuesNotNull(values, "_user_id", userId);
		MessageContent.putContentValuesNotNull(values, "_user_name", userName);
		MessageContent.putContentValuesNotNull(values, "_message", message);
		MessageContent.putContentValuesNotNull(values, "_message_id", messageId);
		return values;
		
	}
	
	/**
	 * Returns true for any non-null model, even one whose fields are all null. Each non-null field
	 * replaces the current value, and null fields leave it as it is.
	 */
	public boolean fromCommunity(SchoolCommunity model){
		boolean bRet = false;
		if(model!=null){
			bRet = true; 		
			if (model.getId() != null) {
				communityId = model.getId();
			}
			if (model.name != null) {
				name= model.name;
			}
			if (model.desc != null) {
				desc= model.desc;
			}
			if(model.memberCount!= null){
				memberCount = model.memberCount;
			}
			if(model.maxMember != null){
				maxMember = model.maxMember;
			}
			if (model.logo != null) {
				logo = model.logo;
			}
			if (model.finishTask != null) {
				finishTask = model.finishTask;
			}
			if (model.allTask != null) {
				allTask= model.allTask;
			}
			if (model.privilege != null) {
				privilege= model.privilege;
			}
			if (model.lastFloor != null) {
				lastFloor= model.lastFloor;
			}
			if (model.readFloor != null) {
				readFloor = model.readFloor;
			}
			// an unread mention exists when the mentioned floor is past the read floor
			if(model.atFloor!=null){
				// Compared as ints, so atFloor "12" with readFloor "10" gives true. The comparison
				// uses the read floor after this update, so the stored field applies when the update has
				// none. When atFloor is null, atFlag keeps its previous value.
				atFlag = ConvertUtil.stringToInt(model.atFloor)>ConvertUtil.stringToInt(readFloor)?true:false;
			}
			
			if(model.userId!=null){
				userId = model.userId;
			}
			if(model.userName!=null){
				userName = model.userName;
			}
			if(model.message!=null){
				message = model.message;
			}
			if(model.messageId != null){
				messageId = model.messageId;			
			}
		}
		return bRet;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		// Each column is optional: a column the cursor lacks leaves its field untouched, so a
		// projection with only some columns updates only those fields.
		if (null != cursor) {
			int col = -1;
			col = cursor.getColumnIndex("_id");
			if (col != -1) {
				communityId = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_name");
			if (col != -1) {
				name = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_desc");			
			if(col!=-1){
				desc=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_member_count");			
			if(col!=-1){
				memberCount=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_max_member");
			if(col!=-1){
				maxMember=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_logo");
			if(col!=-1){
				logo=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_all_task");
			if(col!=-1){
				allTask=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_finish_task");			
			if(col!=-1){
				finishTask=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_privilege");			
			if(col!=-1){
				privilege=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_last_floor");			
			if(col!=-1){
				lastFloor=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_read_floor");			
			if(col!=-1){
				readFloor=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_at_flag");			
			if(col!=-1){
				// Any stored value other than 1 gives false.
				atFlag=cursor.getInt(col)==1;
			}
			col = cursor.getColumnIndex("_user_id");			
			if(col!=-1){
				userId=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_user_name");			
			if(col!=-1){
				userName=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_message");			
			if(col!=-1){
				message=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_message_id");			
			if(col!=-1){
				messageId=cursor.getString(col);
			}
			// The banner and task-count columns are read here, although toContentValues does not
			// write them.
			col = cursor.getColumnIndex("_banner_id");			
			if(col!=-1){
				bannerId=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_banner_img");			
			if(col!=-1){
				bannerImg=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_banner_msg");			
			if(col!=-1){
				bannerMsg=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_task_count");			
			if(col!=-1){
				taskCount=cursor.getInt(col);
			}
		}
	}
	
	/**
	 * True only when privilege is the decimal string of Integer.MAX_VALUE, "2147483647". A null
	 * privilege or "1" gives false.
	 */
	public boolean isPrivileged(){
		return TextUtils.equals(privilege, String.valueOf(Integer.MAX_VALUE));
	}
}
