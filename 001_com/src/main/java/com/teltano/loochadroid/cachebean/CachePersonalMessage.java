/*
 * Holds one private message in both its server and local-database forms, and also serves as that
 * message's system notification. parserElement copies a PersonalMessage into the fields, labels
 * the two participants and works out the sensitive state. fillContentValues runs that parse and
 * then writes the fields into database columns; fromCursor reads the same columns back.
 * message_content is a PMContent that holds the body and is given the direction before it parses
 * or reads its own part. The notification methods build the id, title, text and target Intent from
 * the extra content type, the contact and message counts, and the other party's id, name and
 * avatar.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CachePersonalMessage implements CacheElement<PersonalMessage>,NotifyManager.INotification {

	public static final long serialVersionUID = 4034919605946766462L;
	/**
	 * Taken from the server only when that id is not the string "0", so a zero id never replaces
	 * an earlier one; getIdKey returns it.
	 */
	public String messageId;
	private Integer messageType;
	public String otherId;
	public String otherName;
	private Long local_time;
	public String otherAvatar;
	public String enterpriseId;
	/*
	 * true 我发出的
	 * false我接收的
	 */
	public boolean send;
	 /* 1 屏蔽，0未屏蔽，2只忽略本次 */
	public static final int SENSITIVE=1;
	public static final int UNSENSITIVE=0;
	public static final int SENSITIVE_IGNORE=2;
	/* 敏感消息已被举报 */
	public static final int SENSITIVE_REPORTED = 3;
	/**
	 * Holds one of the SENSITIVE constants. getSensitive unboxes it, so it must have been set by
	 * parserElement or fromCursor before that call.
	 */
	private Integer sensitive;
	private Long time;
	private Integer unread;
	private Integer status;
	public int sysflag=0;
  	public static final int FLAG_READ=0;
  	public static final int FLAG_UNREAD=1;
  	public static final int FLAG_SENSITIVE=2;
  	public static final int FLAG_RETREAT=4;
  	/**
  	 * Recall window in milliseconds, counted from local_time: 2*60*1000 = 120000, which is two
  	 * minutes.
  	 */
  	private long CALL_BACK_LIMIT = 2*60*1000;
	public PMContent message_content=new PMContent();
	@Override
	public ContentValues fillContentValues(ContentValues values,PersonalMessage text) {
		if(values==null){
			values=new ContentValues();
		}
		parserElement(text);
		MessageContent.putContentValuesNotNull(values, "_id", messageId);
		MessageContent.putContentValuesNotNull(values, "_message_type", messageType);
		MessageContent.putContentValuesNotNull(values, "_other_id", otherId);
		MessageContent.putContentValuesNotNull(values, "_other_name", otherName);
		MessageContent.putContentValuesNotNull(values, "_other_avatar", otherAvatar);
		MessageContent.putContentValuesNotNull(values, "_enterprise_id", enterpriseId);
		// Direction is stored as the string "true" or "false"; fromCursor turns it back into a
		// boolean.
		MessageContent.putContentValuesNotNull(values, "_direction", String.valueOf(send));
		MessageContent.putContentValuesNotNull(values, "_time", time);
		MessageContent.putContentValuesNotNull(values, "_unread", unread);
		MessageContent.putContentValuesNotNull(values, "_status", status);
		MessageContent.putContentValuesNotNull(values, "_sensitive", sensitive);
		MessageContent.putContentValuesNotNull(values, "_local_time", local_time);
		MessageContent.putContentValuesNotNull(values, "_sys_flag", sysflag);
		message_content.fillContentValues(values, null);
		return values;
	}
	
	@Override
	public boolean parserElement(PersonalMessage text) {
		boolean result = true;
		if (text != null) {
			if (text.message!=null&&!String.valueOf(0).equals(text.message)) {
				messageId = text.message;
			}
			if (text.message_type != null){
				messageType=ConvertUtil.stringToInt(text.message_type);
			}
			if (text.other != null) {
				otherId = text.other;
			}
			if (text.enterprise_id != null) {
				enterpriseId = text.enterprise_id;
			}
			status = text.status;
			if (text.time != null) {
				time = ConvertUtil.stringToLong(text.time);
			}
			sysflag = text.sysflag;
			local_time=ConvertUtil.stringToLong(text.local_time);
			if (text.read != null) {
				// A read value of "true" gives 0; any other non-null value gives 1.
				unread =String.valueOf(true).equals(text.read)?0:1;
			}
			// send must be set before the participants are labelled below. When it is true,
			// str_you goes first and the other name second; when it is false, the order is
			// reversed.
			send = String.valueOf(true).equals(text.dir);
			if (text.entity != null) {
				UserEntity entity = text.entity;
				if (entity.name != null){
					otherName = entity.name;
					if(send){
						message_content.messageUser(getContext().getString(R.string.str_you),otherName);
					}else{
						message_content.messageUser(otherName,getContext().getString(R.string.str_you));
					}
				}
				if (entity.avatar != null){
					otherAvatar = entity.avatar;
				}
			}
			message_content.messageDirection(send);
			message_content.parserElement(text.content);
			// content type 0 is the text part checked for sensitive words
			if(message_content.getMContentByType(0)!=null){
				// A sensitive word in the type-0 text of an unread message gives SENSITIVE (1).
				// The same word with unread 0 or null gives SENSITIVE_IGNORE (2). No text part, or
				// no sensitive word, gives UNSENSITIVE (0).
				if(ConvertUtil.isContainSensitiveWord(message_content.getMContentByType(0).getMessage())
						&&unread!=null&&unread.intValue()==1){
					sensitive = 1;
				}else if(ConvertUtil.isContainSensitiveWord(message_content.getMContentByType(0).getMessage())){
					sensitive = 2;
				}else{
					sensitive =0;
				}
			}else{
				sensitive =0;
			}
		} else {
			result = false;
		}
		return result;
	}
	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1){
				messageId = cursor.getString(columnIndex);
			}
			columnIndex=cursor.getColumnIndex("_message_type");
			if (columnIndex != -1){
				messageType = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_other_id");
			if (columnIndex != -1){
				otherId = cursor.getString(columnIndex);;
			}
			columnIndex = cursor.getColumnIndex("_other_name");
			if (columnIndex != -1){
				otherName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_other_avatar");
			if (columnIndex != -1){
				otherAvatar = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_enterprise_id");
			if (columnIndex != -1){
				enterpriseId = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_direction");
			if (columnIndex != -1){
				send = ConvertUtil.stringToBoolean(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_time");
			if (columnIndex != -1){
				time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_local_time");
			if (columnIndex != -1){
				local_time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_unread");
			if (columnIndex != -1){
				unread = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_status");
			if (columnIndex != -1){
				status = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_sensitive");
			if (columnIndex != -1){
				sensitive = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_sys_flag");
			if (columnIndex != -1){
				sysflag = cursor.getInt(columnIndex);
			}
			// This depends on send having been read from _direction above, so it must come after
			// that column.
			message_content.messageDirection(send);
			message_content.fromCursor(cursor);
		}
	}
	public int getSensitive() {
		return sensitive;
	}
	public long getLocalTime() {
		return ConvertUtil.returnLong(local_time);
	}
	/**
	 * True only when a local time is recorded and at most CALL_BACK_LIMIT has passed. A message
	 * sent 90000 ms ago passes; one sent 130000 ms ago, or with local_time 0, does not.
	 */
	public boolean canCallBack(){
		long now = System.currentTimeMillis();
		return getLocalTime()!=0&&(now-getLocalTime() <= CALL_BACK_LIMIT);
	}
	public int getMessageType() {
		return ConvertUtil.returnInt(messageType);
	}
	public int getUnread() {
		return ConvertUtil.returnInt(unread);
	}

	public int getStatus() {
		return ConvertUtil.returnInt(status);
	}

	public long getTime() {
		return ConvertUtil.returnLong(time);
	}

	public int getConversationType(){
		return message_content.conversationType;
	}
	public String getConversationText(){
		return message_content.conversationText;
	}
	public int getExtraType(){
		return message_content.getExtra_mcontent_type();
	}
	public MContents getMContents(){
		return message_content.mMContents;
	}

	@Override
	public int getNotifyId() {
	    // Extra types 4 and 36 give NOTIFY_TYPE_2. Type 73 gives NOTIFY_TYPE_8 only when messageId
	    // parses to a negative number such as "-5"; "12" gives NOTIFY_TYPE_1, like every other
	    // type.
	    return (getExtraType() == 4 ||
	            getExtraType() == 36)? NOTIFY_TYPE_2 :
	                (getExtraType() == 73
	                 && ConvertUtil.stringToLong(messageId) < 0)?  NOTIFY_TYPE_8 : NOTIFY_TYPE_1;
	}

	public int getIcon() {
		return R.drawable.ic_launcher;
	}
	
	@Override
	public String getIdentity() {
		return otherId;
	}
	
	@Override
	public long getWhen(){
		return getTime();
	}

	@Override
	public String getTicker(int contactsSize, int messageSize) {
		CacheUser cacheUser = new CacheUser(otherId,otherName,otherAvatar);
		return cacheUser.getDisplayName() + ":" + getMessage(contactsSize, messageSize);
	}
	
	@Override
	public String getTitle(int contactsSize, int messageSize) {
	    if(getExtraType() == 4 || getExtraType() == 36){
	        return getContext().getString(R.string.notification_friend_request_title);
	    }else{
    		CacheUser cacheUser = new CacheUser(otherId,otherName,otherAvatar);
    		String title = cacheUser.getDisplayName();
    		if(contactsSize == 1){
    		    if(messageSize > 1){
    		        title += getContext().getString(R.string.notification_pm_title_multi,messageSize);
    		    }
    		}else{
    		    title = getContext().getString(R.string.notification_pm_title);
    		}
    		return title;
	    }
	}
	
	@Override
	public String getMessage(int contactsSize, int messageSize) {
	    String msgText;
	    if(getExtraType() == 4){
    	    if(contactsSize == 1){
    	        msgText = getContext().getString(R.string.notification_friend_request_msg,otherName);
    	    }else{
    	        msgText = getContext().getString(R.string.notification_friend_request_msg_multi,contactsSize);
    	    }
	    }else if(getExtraType() == 36){
    	    if(contactsSize == 1){
    	        msgText = getContext().getString(R.string.notification_friend_request_sms_msg,otherName);
    	    }else{
    	        msgText = getContext().getString(R.string.notification_friend_request_msg_multi,contactsSize);
    	    }
	    }else{
	        if(contactsSize > 1 && messageSize > 1){
	            msgText = getContext().getString(R.string.notification_pm_message_multi,contactsSize,messageSize);
	        }else{
	            msgText = getConversationText();
	            if(msgText==null)
	            	msgText = LoochaApplication.getInstance().getString(R.string.str_new_message);
	        }
	    }
		return msgText;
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
		return new CacheUser(otherId,otherName,otherAvatar);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Intent getIntent(List<Object> rows) {
		Intent intent = new Intent();
		if(getExtraType() == 4 ||
		   getExtraType() == 36){
			intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getNoticeActivity());
			intent.putExtra("friend_invite", true);
		}else if(getExtraType() == 73){
		    intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getDetailActivity());
		    intent.putExtra("room_id", getMContents().getMContentByType(73).getItem());
		}else{
			// Duplicate ids collapse, so five rows from one user still open the single-chat
			// screen. An empty list gives no ids and falls to the group branch.
			Set<String> ids = new HashSet<String>();
			for(CacheUser row:(List<CacheUser>)(List)rows){
				ids.add(row.userId);
			}
			if(ids.size() == 1){
				CacheUser row = (CacheUser) rows.get(0);
				if(row.relation == 3){
				    intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getPhotoActivity());
				}else{
				    intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getVideoActivity());
				}
				intent.putExtra("chat_friend", row.getChatFriend());
			}else{
				intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getGroupActivity());
				intent.putExtra("tab_index", 0);
				intent.putExtra("sub_tab_index", 0);
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("is_from_notice", true);
		return intent;
	}
	
	@Override
	public boolean isAutoCancel(){
		return true;
	}
	
	@Override
	public boolean isOngoing(){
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
		return true;
	}
}
