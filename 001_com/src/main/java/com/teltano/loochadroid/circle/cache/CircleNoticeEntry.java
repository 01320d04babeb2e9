/*
 * Caches one circle notice from the server as a database row and turns it into a system
 * notification. Server data enters through parseNotice, which toContentValues and
 * fillContentValues run before writing the fields as columns. Stored rows come back through
 * fromCursor, and toNotice rebuilds a server-side notice from the fields. The same fields drive
 * the notification callbacks: the time, sender name, text, object id and community id decide when
 * it shows, what it says and which screen it opens. Most fields are overwritten only when the
 * source value is present, so one instance carries earlier state into later calls.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.circle.ActCircleNotices;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.model.server.CommunityNotice;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class CircleNoticeEntry implements CacheElement, NotifyManager.INotification {
    public String noticeId;
	public String vId;
	public String vName;
	public String vAvatar;
	public long communityId;
	/**
	 * Boxed so that a notice with no type, time or update time can stay null until a value is
	 * parsed; getType and getTime unbox them through ConvertUtil.
	 */
	private Integer type;
	public String message;
	public boolean read;
	private Long time;
	private  Long updateTime;
	public String objId;
	public int flag;
	
	/**
	 * Parses the given notice into this entry first, then writes each field under its column name,
	 * so the row combines the new notice with any field it left untouched. A null values object is
	 * replaced with a new one, which is returned.
	 */
	public ContentValues toContentValues(ContentValues values,CommunityNotice notice) {
		if(values==null){
			values = new ContentValues();
		}
		parseNotice(notice);
		MessageContent.putContentValuesNotNull(values, "_id",noticeId);
		MessageContent.putContentValuesNotNull(values, "_v_id",vId);
		MessageContent.putContentValuesNotNull(values, "_v_name",vName);
		MessageContent.putContentValuesNotNull(values, "_v_avatar",vAvatar);
		MessageContent.putContentValuesNotNull(values, "_community_id",communityId);
		MessageContent.putContentValuesNotNull(values, "_type",type);
		MessageContent.putContentValuesNotNull(values, "_message",message);
		MessageContent.putContentValuesNotNull(values, "_read",read);
		MessageContent.putContentValuesNotNull(values, "_time",time);
		MessageContent.putContentValuesNotNull(values, "_update_time",updateTime);
		MessageContent.putContentValuesNotNull(values, "_obj_id",objId);
		MessageContent.putContentValuesNotNull(values, "_flag",flag);
		return values;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor != null){
			// Each column is looked up by name; an index of -1 means the cursor lacks that column,
			// and the field keeps its current value.
			int index = cursor.getColumnIndex("_id");
			if(index != -1){
				noticeId = cursor.getString(index);
			}
			
			index = cursor.getColumnIndex("_v_id");
			if(index != -1){
				vId = cursor.getString(index);
			}
			
			index = cursor.getColumnIndex("_v_name");
			if(index != -1){
				vName = cursor.getString(index);
			}
			
			index = cursor.getColumnIndex("_v_avatar");
			if(index != -1){
				vAvatar = cursor.getString(index);
			}
			
			index = cursor.getColumnIndex("_community_id");
			if(index != -1){
				communityId = cursor.getLong(index);
			}
			
			index = cursor.getColumnIndex("_type");
			if(index != -1){
				// Type and both timestamps are read as text and converted only when non-empty, so
				// a NULL or empty cell leaves the boxed field as it was.
				String value = cursor.getString(index);
				if(!TextUtils.isEmpty(value)){
					type = ConvertUtil.stringToInt(value);
				}
			}
			
			index = cursor.getColumnIndex("_message");
			if(index != -1){
				message = cursor.getString(index);
			}

			index = cursor.getColumnIndex("_read");
			if(index != -1){
				read = ConvertUtil.stringToBoolean(cursor.getString(index));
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
			
			index = cursor.getColumnIndex("_obj_id");
			if(index != -1){
				objId = cursor.getString(index);
			}

			index = cursor.getColumnIndex("_flag");
			if(index != -1){
				flag = cursor.getInt(index);
			}
		}
	}	
	/**
	 * Returns false and changes nothing for a null notice. Text and boxed fields are replaced only
	 * when the notice carries a non-null value, while communityId, read and flag are assigned on
	 * every call.
	 */
	public boolean parseNotice(CommunityNotice notice){
		boolean result = false;
		if(notice != null){
			if(notice.getId() != null){
				noticeId = notice.getId();
			}
			
			if(notice.vid != null){
				vId = notice.vid;
			}
			
			if(notice.vname != null){
				vName = notice.vname;
			}
			
			if(notice.vavatar != null){
				vAvatar = notice.vavatar;
			}
			
			communityId = notice.communityId;
			
			if(notice.type != null){
				type = ConvertUtil.stringToInt(notice.type);
			}
			
			read = ConvertUtil.stringToBoolean(notice.read);
			
			if(notice.message != null){
				message = notice.message;
			}
			
			
			if(notice.time != null){
				time = ConvertUtil.stringToLong(notice.time);
			}
			
			if(notice.updateTime != null){
				updateTime = ConvertUtil.stringToLong(notice.updateTime);
			}
			
			if(notice.objId != null){
				objId = notice.objId;
			}

			flag = notice.flag;
			result = true;
		}
		
		return result;
 }
	
	public long getTime(){
		return ConvertUtil.returnLong(time);
	}
	
	public int getType(){
		return ConvertUtil.returnInt(type);
	}	
	
	/**
	 * Builds a new server model from the cached fields; type, read and both times go back to text
	 * through String.valueOf, the string form parseNotice reads them from.
	 */
	public CommunityNotice toNotice(){
		CommunityNotice temp = new CommunityNotice();
		temp.setId(noticeId);
		temp.vid = vId;
		temp.vname = vName;
		temp.vavatar = vAvatar;
		temp.type = String.valueOf(type);
		temp.read = String.valueOf(read);
		temp.message = message;
		temp.time = String.valueOf(time);
		temp.updateTime = String.valueOf(updateTime);
		temp.objId = objId;

		temp.flag = flag;
		return temp;
	}

	@Override
	public int getNotifyId() {
		return NotifyManager.ID_CIRCLE_NOTICE;
	}

	/**
	 * Identity uses objId while getIdKey and getObject use noticeId, so two notices about the same
	 * object share an identity but keep separate keys.
	 */
	@Override
	public String getIdentity() {
		return objId;
	}

	@Override
	public long getWhen() {
		return getTime();
	}

	@Override
	public String getTicker(int type, int count) {
		return getMessage(type, count);
	}

	@Override
	public String getTitle(int type, int count) {
		return getContext().getString(R.string.notification_circle_notice_title);
	}

	/**
	 * The type and count parameters describe the pending batch and hide the field of the same
	 * name, which is why the notice text is read as this.message. Any type other than 1 gives the
	 * generic multi-notice string with count. Type 1 shows the sender name followed by the text,
	 * and with count 3 the notification_cr_multi string formatted with 3 is put in front.
	 */
	@Override
	public String getMessage(int type, int count) {
		String message = getContext().getString(R.string.notification_circle_notice_message_multi, count);
		// a single notice shows its sender and text
		if(type==1){
			message = vName + this.message;
			if(count>1){
				message = getContext().getString(R.string.notification_cr_multi, count) + message;
			}
		}
		return message;
	}

	@Override
	public String getIdKey() {
		return noticeId;
	}

	@Override
	public Object getObject() {
		return noticeId;
	}

	/**
	 * Opens the circle notices screen for this notice's community; the list of objects is not
	 * read. The intent is built on the application context, outside any activity, which is why
	 * FLAG_ACTIVITY_NEW_TASK is set.
	 */
	@Override
	public Intent getIntent(List<Object> objects) {
		Intent intent = new Intent(); 
		intent.setClass(LoochaApplication.getInstance(), ActCircleNotices.class);
		intent.putExtra("community_id", communityId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);  
		return intent;
	}

	/**
	 * These fixed answers ask for a notification that cancels itself, is not ongoing, plays a
	 * sound and does not vibrate.
	 */
	@Override
	public boolean isAutoCancel() {
		return true;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	@Override
	public boolean isNotification() {
		return true;
	}	
	
	@Override
	public boolean isNotifyVolume() {
		return true;
	}

	@Override
	public boolean isNotifyVibrator() {
		return false;
	}	
	
	private Context getContext(){
		return LoochaApplication.getInstance();
	}

	@Override
	public ContentValues fillContentValues(ContentValues contentValues,Object object) {
		return toContentValues(contentValues, (CommunityNotice)object);
	}

	@Override
	public boolean parserElement(Object object) {
		return parseNotice((CommunityNotice) object);
	}		
}
