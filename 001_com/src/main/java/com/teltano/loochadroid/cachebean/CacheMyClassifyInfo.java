/*
 * Converts a server ClassifyInfo into a cached classify record with two preview speak messages,
 * and back out of a database row. fillContentValues first runs parserElement to copy the classify
 * fields and the first two speak messages into this object's fields, then writes those fields as
 * columns. fromCursor fills the same fields, plus the two CacheSpeakMessage previews, from
 * whichever columns the cursor carries. The getters turn the stored fields into values for
 * display, such as a name cut to a width that depends on hasNew.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.server.campus.ClassifyInfo;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class CacheMyClassifyInfo implements CacheElement<ClassifyInfo> {

	/**
	 * Row key, only ever set from the cursor's _id column; neither parserElement nor
	 * fillContentValues touches it.
	 */
	public String id;
	public String classifyId;
	public String name;
	public int type;
	public String icon;
	public int template;
	/**
	 * Boxed so that null means neither parsing nor a cursor has supplied a value; getObjectId
	 * unboxes it through ConvertUtil.
	 */
	private Long objectId;
	private Long activityId;
	public String description;
	public boolean hasNew = false;
	/**
	 * Ids of the two preview messages, copied from the CacheSpeakMessage objects after they are
	 * parsed, or read from _sm_id1 and _sm_id2.
	 */
	public String speakMessageId1;
	public String speakMessageId2;
	/**
	 * Preview messages built by parserElement from the first two server speaks, or created and
	 * filled by fromCursor.
	 */
	public CacheSpeakMessage cacheSpeakMessage1;
	public CacheSpeakMessage cacheSpeakMessage2;
	public Long count;

	@Override
	public ContentValues fillContentValues(ContentValues values,ClassifyInfo object) {
		if(null == values){
			values = new ContentValues();
		}

		// The boolean from parserElement is ignored, so when the element is rejected the columns
		// are written from whatever the fields already hold, for example the defaults type 0 and
		// hasNew 0.
		parserElement(object);

		MessageContent.putContentValuesNotNull(values,"_classify_id",classifyId);
		MessageContent.putContentValuesNotNull(values,"_type",type);
		MessageContent.putContentValuesNotNull(values,"_object_id",objectId);
		MessageContent.putContentValuesNotNull(values,"_template",template);
		MessageContent.putContentValuesNotNull(values,"_name",name);
		MessageContent.putContentValuesNotNull(values,"_icon",icon);
		MessageContent.putContentValuesNotNull(values,"_activity_id",activityId);
		MessageContent.putContentValuesNotNull(values,"_des",description);
		// Stored as 1 or 0; fromCursor maps only 1 back to true.
		MessageContent.putContentValuesNotNull(values,"_has_new",hasNew?1:0);
		MessageContent.putContentValuesNotNull(values, "_sm_id1", speakMessageId1);
		MessageContent.putContentValuesNotNull(values, "_sm_id2", speakMessageId2);
		MessageContent.putContentValuesNotNull(values,"_sm_count",count);
		return values;
	}

	@Override
	public boolean parserElement(ClassifyInfo element) {
		boolean result= false;
		SmallClassify simpleClassify = element.classify;
		List<SpeakMessage> speaks = element.speaks;
		// Requires a classify and at least two speaks: a list of size 1 leaves every field
		// untouched and returns false.
		if(null != simpleClassify && null != speaks && speaks.size() > 1){
			// Empty or null strings do not overwrite an earlier value, while type and template are
			// always overwritten, even with 0.
			if(!TextUtils.isEmpty(simpleClassify.getId())){
				classifyId = simpleClassify.getId();
			}
			type = simpleClassify.type;
			if(!TextUtils.isEmpty(simpleClassify.icon)){
				icon = simpleClassify.icon;
			}
			if(!TextUtils.isEmpty(simpleClassify.name)){
				name = simpleClassify.name;
			}
			if(!TextUtils.isEmpty(simpleClassify.describe)){
				description = simpleClassify.describe;
			}
			template = simpleClassify.template;
			if(simpleClassify.objectId!=null){
				objectId = simpleClassify.objectId;
			}
			if(simpleClassify.activityId!=null){
				activityId = simpleClassify.activityId;
			}
			hasNew = element.hasNew;
			cacheSpeakMessage1 = new CacheSpeakMessage();
			SpeakMessage speakMessage1 = speaks.get(0);
			// Sets flag on the server object itself, so the caller's SpeakMessage in the list is
			// changed as well.
			speakMessage1.flag=1;
			cacheSpeakMessage1.parserElement(speakMessage1);
			cacheSpeakMessage2 = new CacheSpeakMessage();
			SpeakMessage speakMessage2 = speaks.get(1);
			speakMessage2.flag=1;
			cacheSpeakMessage2.parserElement(speakMessage2);
			// Read only after both parserElement calls, so the ids are whatever
			// CacheSpeakMessage.parserElement set.
			speakMessageId1 = cacheSpeakMessage1.id;
			speakMessageId2 = cacheSpeakMessage2.id;
			// A null mCount keeps the previous count, which stays null on a fresh object.
			if(simpleClassify.mCount != null){
				count = simpleClassify.mCount;
			}
			result = true;
		}
		return result;
	}

	public long getObjectId(){
		return ConvertUtil.returnLong(objectId);
	}
	/**
	 * Returns the converted number as text, so a caller always gets a String rather than null from
	 * this method.
	 */
	public String getActivityId() {
		return String.valueOf(ConvertUtil.returnLong(activityId));
	}


	@Override
	public void fromCursor(Cursor cursor) {
		if(null != cursor){
			int index = cursor.getColumnIndex("_id");
			if(index != -1){
				id = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_classify_id");
			if(index != -1){
				classifyId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_type");
			if(index != -1){
				type = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_name");
			if(index != -1){
				name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_icon");
			if(index != -1){
				icon = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_template");
			if(index != -1){
				template = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_object_id");
			if(index != -1){
				objectId = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_activity_id");
			if(index != -1){
				activityId = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_des");
			if(index != -1){
				description = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_has_new");
			if(index != -1){
				// Any stored value other than 1, such as 0 or 2, reads back as false.
				hasNew = cursor.getInt(index)==1?true:false;
			}
			index = cursor.getColumnIndex("_sm_id1");
			if(index != -1){
				speakMessageId1 = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_id2");
			if(index != -1){
				speakMessageId2 = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_count");
			if(index != -1){
				count = cursor.getLong(index);
			}
			// An existing preview object is reused, so message fields with no column in the cursor
			// keep their earlier values.
			if(null==cacheSpeakMessage1){
				cacheSpeakMessage1 = new CacheSpeakMessage();
			}
			// The _sm_*1 and _sm_*2 columns are never written by fillContentValues; they are only
			// read here when the cursor includes them.
			index = cursor.getColumnIndex("_sm_img1");
			if(index != -1){
				cacheSpeakMessage1.mediaContent.photo_1_url = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_text1");
			if(index != -1){
				cacheSpeakMessage1.message = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_title1");
			if(index != -1){
				cacheSpeakMessage1.title = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_time1");
			if(index != -1){
				cacheSpeakMessage1.time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_media_type1");
			if(index != -1){
				cacheSpeakMessage1.mediaContent.mediaType = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_sm_user_id1");
			if(index != -1){
				cacheSpeakMessage1.userId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_view_count1");
			if(index != -1){
				cacheSpeakMessage1.viewCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_like_count1");
			if(index != -1){
				cacheSpeakMessage1.likeCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_commend_count1");
			if(index != -1){
				cacheSpeakMessage1.commendCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_send_count1");
			if(index != -1){
				cacheSpeakMessage1.sendCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_test_count1");
			if(index != -1){
				cacheSpeakMessage1.testCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_mtype1");
			if(index != -1){
				// Message type and space owner go through setters, unlike the other message
				// fields, which are assigned directly.
				cacheSpeakMessage1.setMType(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("_sm_img_w1");
			if(index != -1){
				cacheSpeakMessage1.mediaContent.photo_1_w = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_img_h1");
			if(index != -1){
				cacheSpeakMessage1.mediaContent.photo_1_h = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_msgid1");
			if(index != -1){
				cacheSpeakMessage1.msgId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_ownerid1");
			if(index != -1){
				cacheSpeakMessage1.setSpaceOwnerId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_sm_redirect1");
			if(index != -1){
				cacheSpeakMessage1.redirect = cursor.getString(index);
			}
			// Same pattern as the first preview, using the columns with suffix 2.
			if(null==cacheSpeakMessage2){
				cacheSpeakMessage2 = new CacheSpeakMessage();
			}
			index = cursor.getColumnIndex("_sm_img2");
			if(index != -1){
				cacheSpeakMessage2.mediaContent.photo_1_url = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_text2");
			if(index != -1){
				cacheSpeakMessage2.message = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_title2");
			if(index != -1){
				cacheSpeakMessage2.title = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_time2");
			if(index != -1){
				cacheSpeakMessage2.time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_media_type2");
			if(index != -1){
				cacheSpeakMessage2.mediaContent.mediaType = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_sm_user_id2");
			if(index != -1){
				cacheSpeakMessage2.userId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_view_count2");
			if(index != -1){
				cacheSpeakMessage2.viewCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_like_count2");
			if(index != -1){
				cacheSpeakMessage2.likeCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_commend_count2");
			if(index != -1){
				cacheSpeakMessage2.commendCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_send_count2");
			if(index != -1){
				cacheSpeakMessage2.sendCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_test_count2");
			if(index != -1){
				cacheSpeakMessage2.testCount = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_sm_mtype2");
			if(index != -1){
				cacheSpeakMessage2.setMType(cursor.getInt(index));
			}
			index = cursor.getColumnIndex("_sm_img_w2");
			if(index != -1){
				cacheSpeakMessage2.mediaContent.photo_1_w = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_img_h2");
			if(index != -1){
				cacheSpeakMessage2.mediaContent.photo_1_h = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_msgid2");
			if(index != -1){
				cacheSpeakMessage2.msgId = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_sm_ownerid2");
			if(index != -1){
				cacheSpeakMessage2.setSpaceOwnerId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_sm_redirect2");
			if(index != -1){
				cacheSpeakMessage2.redirect = cursor.getString(index);
			}
		}
	}

	public String getDisplayName(){
		// The name is cut to a narrower width when hasNew is set: with hasNew true the width is
		// 24, otherwise 30.
		int width = hasNew? 24:30;
		// The suffix placed on a cut name comes from the one_char_with_three_dot string resource,
		// so this needs the application instance to exist.
		String append = LoochaApplication.getInstance().getString(R.string.one_char_with_three_dot);
		return CommonTextUtils.truncateByWidth(name,width,append,false);
	}
	public String getDisplayDescription(){
		// Returned as stored, so it is null if neither parsing nor the _des column set it.
		return description;
	}
}
