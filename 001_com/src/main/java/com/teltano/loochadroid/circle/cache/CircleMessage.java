/*
 * Caches one community chat message and also serves as the notification source for it. fromMessage
 * merges a server CommunityMessage into the fields and hands the attachment part to the attach
 * helper. toContentValues runs that merge, writes the message columns, lets attach add its own,
 * and then replaces the display text for deleted messages; fromCursor reverses the column mapping.
 * For notifications, communityId is both the identity and the grouped object, and getIntent later
 * receives those objects to decide whether to open one community or the community list.
 */
package com.teltano.loochadroid.circle.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.circle.ActCircleDetailPre;
import com.teltano.loochadroid.circle.ActCircleMain;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.model.server.CommunityMessage;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CircleMessage  implements CacheElement, NotifyManager.INotification {
	public String messageId;
	public String userId;
	public String userName;
	public String avatar;
	/**
	 * Boxed so it can stay unset until a server message or a cursor supplies it; getTime unwraps
	 * it through ConvertUtil.returnLong.
	 */
	private Long time;
	/**
	 * 0 is the only value for which isNotification returns true; the codes are listed in
	 * toContentValues.
	 */
	public int disabled;
	private Integer status;

	
	/**
	 * Created once per message and reused, so repeated merges and cursor reads update the same
	 * attach object.
	 */
	public CircleMessageAttach attach = new CircleMessageAttach();
	
	public String communityId;
	private Integer floor;
	
	public CommunityTask task;
	

	/**
	 * The entity must be a CommunityMessage or the cast throws ClassCastException.
	 */
	@Override
	public ContentValues fillContentValues(ContentValues values, Object entity) {
		return toContentValues(values, (CommunityMessage) entity);
	}

	@Override
	public boolean parserElement(Object entity) {
		return fromMessage((CommunityMessage) entity);
	}

	/**
	 * Returns the caller's values, or a new one when that is null. The merge into this instance
	 * happens before any column is written.
	 */
	public ContentValues toContentValues(ContentValues values,CommunityMessage cm){
		if(values == null){
			values = new ContentValues();			
		}
		fromMessage(cm);		
		MessageContent.putContentValuesNotNull(values, "_id", messageId);
		MessageContent.putContentValuesNotNull(values, "_user_id", userId);
		MessageContent.putContentValuesNotNull(values, "_name", userName);
		MessageContent.putContentValuesNotNull(values, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(values, "_time", time);
		MessageContent.putContentValuesNotNull(values, "_disabled", disabled);
		MessageContent.putContentValuesNotNull(values, "_status", status);
		MessageContent.putContentValuesNotNull(values, "_community_id", communityId);
		MessageContent.putContentValuesNotNull(values, "_floor", floor);
	
		// The attach columns are added before the deletion branch below. For deleted messages, the
		// tips written next are therefore the later value for _attach_type, _attach_m and
		// _conversation_text.
		attach.buildContentValues(values, null);
		
		// disabled: 1 = deleted by the user, 2 = deleted by an admin, 0 = visible
		if(disabled == 1){
			MessageContent.putContentValuesNotNull(values, "_attach_type", -2L);
			MessageContent.putContentValuesNotNull(values, "_attach_m", LoochaApplication.getInstance().getString(R.string.str_user_delete_message_tip));
			MessageContent.putContentValuesNotNull(values, "_conversation_text", LoochaApplication.getInstance().getString(R.string.str_user_delete_message_tip_2));
		}
		else if(disabled == 2){
			MessageContent.putContentValuesNotNull(values, "_attach_type", -2L);
			MessageContent.putContentValuesNotNull(values, "_attach_m", LoochaApplication.getInstance().getString(R.string.str_admin_delete_message_tip));
			MessageContent.putContentValuesNotNull(values, "_conversation_text", LoochaApplication.getInstance().getString(R.string.str_admin_delete_message_tip));
		}else{
			// Other disabled values, such as 3, add no conversation text here. For 0, the text is
			// the user-name hint string followed by the attach's text.
			if(disabled == 0 && attach.conversationText != null){
				MessageContent.putContentValuesNotNull(values, "_conversation_text", LoochaApplication.getInstance().getString(R.string.str_user_name_hint) + attach.conversationText);
			}
		}
		return values;
	}
	
	/**
	 * Returns false only for a null cm. getId() gives the message id, while the plain id field
	 * gives the sender's user id.
	 */
	public boolean fromMessage(CommunityMessage cm){
		boolean bRet = false;
		if(cm!=null){
			if (cm.getId() != null) {
				messageId = cm.getId();
			}
			if (cm.id != null) {
				userId= cm.id;
			}
			if (cm.name != null) {
				userName= cm.name;
			}
			if (cm.avatar != null) {
				avatar= cm.avatar;
			}
			if (cm.time != null) {
				time = ConvertUtil.stringToLong(cm.time);
			}			
			if (cm.communityId != null) {
				communityId = cm.communityId;
			}
			if (cm.floor != null) {
				floor = cm.floor;
			}
			// Copied without a null check, unlike the boxed fields, so every merge resets the
			// deletion state.
			disabled = cm.disabled;
			// buildPrefix is told whether the sender is the logged-in user, and this happens
			// before parseAttach reads the attach data.
			attach.buildPrefix(TextUtils.equals(cm.id, LoochaCookie.getLoochaUserId()));
			attach.parseAttach(cm.attach);
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int col = -1;
			col = cursor.getColumnIndex("_id");
			if (col != -1) {
				messageId = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_user_id");
			if (col != -1) {
				userId = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_name");
			if (col != -1) {
				userName = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_avatar");
			if (col != -1) {
				avatar = cursor.getString(col);
			}
			col = cursor.getColumnIndex("_time");
			if (col != -1) {
				time = cursor.getLong(col);
			}
			col = cursor.getColumnIndex("_disabled");
			if (col != -1) {
				disabled = cursor.getInt(col);
			}
			col = cursor.getColumnIndex("_status");
			if (col != -1) {
				status = cursor.getInt(col);
			}
			col = cursor.getColumnIndex("_community_id");
			if (col != -1) {
				communityId=cursor.getString(col);
			}
			col = cursor.getColumnIndex("_floor");
			if (col != -1) {
				floor=cursor.getInt(col);
			}
			
			// The attach reads its own columns from the same cursor row.
			attach.fromCursor(cursor);
		}
	}
	
	public long getTime() {
		return ConvertUtil.returnLong(time);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return ConvertUtil.returnInt(status);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Replaces attach.ids with a new array in list order. An empty list gives a zero-length array,
	 * and a null list throws NullPointerException.
	 */
	public void setIds(List<Long> list){
		attach.ids = new Long[list.size()];
		for(int i = 0 ; i < list.size() ; i++){
			attach.ids[i] = list.get(i);
		}
	}
	
	@Override
	public int getNotifyId() {
		return NOTIFY_ID_CIRCLE;
	}

	@Override
	public String getIdentity() {
		return communityId;
	}

	@Override
	public long getWhen() {
		return getTime();
	}

	@Override
	public String getTicker(int messageCount, int circleCount) {
		return getMessage(messageCount,circleCount);
	}
	
	@Override
	public String getTitle(int messageCount, int circleCount) {
		return getContext().getString(R.string.notification_circle_title);
	}
	
	/**
	 * With one message, the text is the sender name, a colon and the attach text, prefixed by the
	 * multi-circle string when circleCount exceeds 1. For example, 1 message in 3 circles gives
	 * that string filled with 3, followed by the name and text. Any other count, including 0, uses
	 * the multi template filled with messageCount and circleCount.
	 */
	@Override
	public String getMessage(int messageCount, int circleCount) {
		String msg = getContext().getString(R.string.notification_circle_message_multi,messageCount,circleCount);
		if(messageCount == 1){
			msg = userName+":"+attach.conversationText;
			if(circleCount > 1){
				msg = getContext().getString(R.string.notification_cr_multi, circleCount) + msg;	
			}
		}
		return msg;
	}
	
	private Context getContext(){
		return LoochaApplication.getInstance();
	}

	@Override
	public String getIdKey() {
		return messageId;
	}

	@Override
	public Object getObject() {
		return communityId;
	}

	@Override
	public Intent getIntent(List<Object> objectList) {
		// objectList holds the communityId values returned by getObject, so each element must be a
		// String. The set removes repeats, so 4 messages from the same community still count as
		// one.
		Set<String> communityIdSet = new HashSet<String>();
		for(String communityId : (List<String>)(List)objectList){
			communityIdSet.add(communityId);
		}
		Intent intent = new Intent();
		// Exactly one distinct community opens its detail screen. Zero or several open the main
		// list, using the school page info from the cookie.
		if(communityIdSet.size() == 1){
			String communityid = (String) objectList.get(0);
			intent.setClass(LoochaApplication.getInstance(), ActCircleDetailPre.class);
			intent.putExtra("community_id", communityid);
			// NEW_TASK lets the intent start an activity from outside an activity context, such as
			// the application context used here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			intent.setClass(LoochaApplication.getInstance(), ActCircleMain.class);
			intent.putExtra("school_server_id", LoochaCookie.getSchoolPageInfo()[0]);
			intent.putExtra("page_name", LoochaCookie.getSchoolPageInfo()[1]);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Set on both branches, whichever screen is chosen.
		intent.putExtra("is_from_notice", true);
		return intent;
	}

	@Override
	public boolean isAutoCancel() {
		return true;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	/**
	 * Deleted messages, with disabled 1 or 2, do not raise a notification.
	 */
	@Override
	public boolean isNotification() {
		return disabled == 0;
	}

	@Override
	public boolean isNotifyVolume() {
		return true;
	}
	@Override
	public boolean isNotifyVibrator() {
		return false;
	}
}
