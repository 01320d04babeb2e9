/*
 * Caches one community task. fromTask merges a server CommunityTask into the public fields,
 * toContentValues runs that merge and writes the fields as columns, and fromCursor reads them
 * back. Array fields are stored as ';'-joined strings and split again on read. The attachments are
 * stored as UTF-8 JSON bytes and decoded with JsonUtil. Because the fields persist between calls,
 * a merge keeps earlier values wherever the server object has nulls.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MAttachs;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CircleTask implements CacheElement {

	public String taskId;
	public String userId;
	public String name;
	public String avatar;
	public String communityId;
	public Integer count;
	public Integer everyPrice;
	public Integer choiceNum;
	public Integer state;
	public Integer personalState;
	/**
	 * Filled only from a cursor; fromTask never sets it.
	 */
	public String[] otherUsers;
	public Long time;
	public MAttachs attaches ;
	/**
	 * Holds applicant avatars, not user ids, because fromTask builds it from each applicant's
	 * avatar.
	 */
	public String[] applyUsers;	
	public Integer applyNum;
	public String messageId;
	
	/**
	 * The entity must be a CommunityTask or the cast throws ClassCastException.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues values, Object entity) {
		return toContentValues(values, (CommunityTask)entity);
	}

	@Override
	public boolean parserElement(Object entity) {
		return fromTask((CommunityTask)entity);
	}
	/**
	 * Uses the caller's values, or a new one when that is null, and merges ct into this instance
	 * before any column is written.
	 */
	public ContentValues toContentValues(ContentValues values, CommunityTask ct){
		if(values == null){
			values = new ContentValues();			
		}
		fromTask(ct);		
		MessageContent.putContentValuesNotNull(values, "_id", taskId);
		MessageContent.putContentValuesNotNull(values, "_user_id", userId);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(values, "_community_id", communityId);
		MessageContent.putContentValuesNotNull(values, "_count", count);
		MessageContent.putContentValuesNotNull(values, "_every_price", everyPrice);
		MessageContent.putContentValuesNotNull(values, "_choice_num", choiceNum);
		MessageContent.putContentValuesNotNull(values, "_state", state);
		MessageContent.putContentValuesNotNull(values, "_personal_state", personalState);
		MessageContent.putContentValuesNotNull(values, "_message_id", messageId);
		// Elements must not contain ';', or the split in fromCursor returns more elements than
		// were stored. For example, ["a","b"] is stored as "a;b".
		if(otherUsers != null)
			MessageContent.putContentValuesNotNull(values, "_other_user", TextUtils.join(";", otherUsers));
		MessageContent.putContentValuesNotNull(values, "_time", time);		
		if(attaches!=null){
			// attaches is stored as a serialized blob and read back by
			// JsonUtil.getByteObject in fromCursor.
			MessageContent.putContentValuesNotNull(values, "_attache_buf", JsonUtil.getJsonByte(attaches, "UTF-8"));
		}
		if(applyUsers!=null)
			MessageContent.putContentValuesNotNull(values, "_apply_users", TextUtils.join(";", applyUsers));
		MessageContent.putContentValuesNotNull(values, "_apply_num", applyNum);
		
		return values;
	}
	/**
	 * Returns false only for a null ct. getId() supplies the task id, and the id field supplies
	 * the creator's user id.
	 */
	public boolean fromTask(CommunityTask ct){
		boolean bRet = false;
		if(ct!=null){
			bRet = true; 		
			if (ct.getId() != null) {
				taskId = ct.getId();
			}
			if (ct.id != null) {
				userId = ct.id;
			}
			if(ct.name!= null){
				name = ct.name;
			}
			if(ct.avatar != null){
				avatar = ct.avatar;
			}
			if (ct.communityId != null) {
				communityId = ct.communityId;
			}
			if (ct.count != null) {
				count= ct.count;
			}
			if (ct.everyPrice != null) {
				everyPrice= ct.everyPrice;
			}
			if (ct.choiceNum != null) {
				choiceNum = ct.choiceNum;
			}
			if (ct.state != null) {
				state = ct.state;
			}
			if (ct.personalState != null) {
				personalState = ct.personalState;
			}
			if (ct.time != null) {
				time = ct.time;
			}
			if(ct.attaches != null){
				// Wrapped in a new MAttachs each time, so a later merge that has attaches replaces
				// the earlier object.
				attaches = new MAttachs(ct.attaches);
			}
			
			// only the applicants' avatars are kept
			if(ct.applyUserIds!= null){
				// The array has one slot per applicant; a null entry in applyUserIds throws
				// NullPointerException.
				applyUsers = new String[ct.applyUserIds.size()];
				for(int i=0; i<ct.applyUserIds.size();i++){
					applyUsers[i] = ct.applyUserIds.get(i).avatar;
				}
			}
			if (ct.applyNum != null) {
				applyNum = ct.applyNum;
			}
			
			if(ct.messageId != null){
				messageId = ct.messageId;			
			}
		}
		return bRet;
	}
	@Override
	public void fromCursor(Cursor cursor) {
		// Columns the cursor lacks leave the current field unchanged, and so do SQL NULL values in
		// the string-read integer columns.
		if (cursor != null) {
			int col = -1;
			col = cursor.getColumnIndex("_id");
			if (col != -1) {
				taskId = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_user_id");
			if (col != -1) {
				userId = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_name");
			if (col != -1) {
				name = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_avatar");			
			if(col!=-1){
				avatar=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_community_id");			
			if(col!=-1){
				communityId=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_count");			
			if(col!=-1){
				// Read as text and converted with ConvertUtil.stringToInt; the next three integer
				// columns are read the same way.
				Object value = cursor.getString(col);
				if(value!=null){
					count = ConvertUtil.stringToInt((String)value);
				}
			}
			col = cursor.getColumnIndex("_every_price");
			if(col!=-1){
				Object value = cursor.getString(col);
				if(value!=null){
					everyPrice = ConvertUtil.stringToInt((String)value);
				}
			}
			col = cursor.getColumnIndex("_choice_num");
			if(col!=-1){
				Object value = cursor.getString(col);
				if(value!=null){
					choiceNum = ConvertUtil.stringToInt((String)value);
				}
			}			
			col = cursor.getColumnIndex("_state");
			if(col!=-1){
				Object value = cursor.getString(col);
				if(value!=null){
					state = ConvertUtil.stringToInt((String)value);
				}
			}			
			col = cursor.getColumnIndex("_other_user");
			if(col!=-1){
				String value = cursor.getString(col);
				// An empty string leaves otherUsers as it was, instead of producing the
				// one-element array [""] that splitting "" would give.
				if(!TextUtils.isEmpty(value)){
					otherUsers = value.split(";");
				}
			}			
			col = cursor.getColumnIndex("_time");
			if(col != -1){
				time = cursor.getLong(col);
			}
			col = cursor.getColumnIndex("_attache_buf");
			if (col != -1) {
				// If reading or decoding throws, the exception is dropped and attaches keeps its
				// previous value.
				try {
					attaches = JsonUtil.getByteObject(cursor.getBlob(col), MAttachs.class, "UTF-8");
				} catch (Exception e) {
				}
			}
			col = cursor.getColumnIndex("_personal_state");
			if(col!=-1){
				// Read with getInt directly, without the null check used for the string-read
				// integers above.
				personalState = cursor.getInt(col);
			}
			col = cursor.getColumnIndex("_apply_users");
			if(col!=-1){
				String value = cursor.getString(col);
				if(!TextUtils.isEmpty(value)){
					applyUsers = value.split(";");
				}
			}
			col = cursor.getColumnIndex("_apply_num");
			if(col!=-1){
				applyNum = cursor.getInt(col);
			}
			col = cursor.getColumnIndex("_message_id");
			if(col!=-1){
				messageId = cursor.getString(col);
			}
		}
	}

}
