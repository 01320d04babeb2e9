/*
 * Maps a chat-room message between the server ChatRoomMessage, a database row and a notification.
 * parserElement copies the server fields into this object and hands the content and sender to
 * PMContent and CachePublisher. fillContentValues calls parserElement first and then writes the
 * fields as columns, so one call both parses and serializes. fromCursor reads those columns back,
 * and fromOldCursor reads them without _unread and _sys_flag and with blob content parsing off.
 * The INotification methods build the notification's title, text and intent from this state, keyed
 * by owner id.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheChatRoomMessage implements CacheElement<ChatRoomMessage>, NotifyManager.INotification {
	private static final long								serialVersionUID	= 7246153654087676176L;
	public static final int									EXTRA_TYPE_MEMBER	= -10;
	public static final int									UNREAD				= 1;
	public static final int									READED				= 0;

	public static final int									STATUS_SENDING		= 1;
	public static final int									STATUS_COMPLETE		= 0;
	public static final int									STATUS_FAILED		= -1;

	/**
	 * Bit values OR-ed into sysflag; FLAG_SENSITIVE is also assigned to sensitive as a plain value
	 * by praiseSensitive.
	 */
	public static final int									FLAG_SENSITIVE		= 2;
	public static final int									FLAG_RETREAT		= 4;

	public String											id;
	public CachePublisher									publisher;
	public Long												time;
	public Long												local_time;
	@Deprecated
	public String											groupName;

	public int												unread;

	private Long											ownerId;
	public String											nickName;
	public PMContent										message_content;
	public int												status;

	public int												sensitive;
	/**
	 * Bit set; parserElement only adds bits and never clears them, so an instance reused for
	 * another message keeps earlier bits.
	 */
	public int												sysflag				= 0;
	/**
	 * 2*60*1000 = 120000 ms, the window canCallBack measures from local_time.
	 */
	private long											CALL_BACK_LIMIT		=2*60*1000;

	public CacheChatRoomMessage() {
		super();
		publisher = new CachePublisher();
		message_content = new PMContent();
	}

	@Override
	public ContentValues fillContentValues(ContentValues contentValues, ChatRoomMessage t) {
		if (contentValues == null) {
			contentValues = new ContentValues();
		}
		// Runs before writing, so the columns come from t; with a null t the fields already held
		// are written as they are. No _unread column is written here, although fromCursor reads
		// one.
		parserElement(t);
		MessageContent.putContentValuesNotNull(contentValues, "_id", id);
		MessageContent.putContentValuesNotNull(contentValues, "_owner_id", ownerId);
		MessageContent.putContentValuesNotNull(contentValues, "_time", time);
		MessageContent.putContentValuesNotNull(contentValues, "_nick_name", nickName);
		MessageContent.putContentValuesNotNull(contentValues, "_status", status);
		MessageContent.putContentValuesNotNull(contentValues, "_local_time", local_time);
		MessageContent.putContentValuesNotNull(contentValues, "_sensitive", sensitive);
		MessageContent.putContentValuesNotNull(contentValues, "_sys_flag", sysflag);
		// Content and sender add their own columns to the same ContentValues, so one row holds all
		// three parts.
		message_content.fillContentValues(contentValues, null);
		publisher.fillContentValues(contentValues, null);
		return contentValues;
	}

	@Override
	public boolean parserElement(ChatRoomMessage t) {
		boolean result = true;
		if (t != null) {
			this.id = String.valueOf(t.id);
			this.setOwnerId(t.ownerId);
			this.time = t.time;
			this.local_time = t.local_time;
			this.sensitive = t.sensitive;
			this.nickName = t.nickName;
			// disabled 1 adds the sensitive bit and 2 adds the retreat bit; any other value leaves
			// sysflag as it was.
			if (t.disabled==1) {
				sysflag |= FLAG_SENSITIVE;					
			} else if (t.disabled==2) {
				sysflag |= FLAG_RETREAT;
			}
			// With null contents the previously parsed content is kept.
			if (t.mContents != null) {
				message_content.parserElement(t.mContents);
			}
			this.status = t.status;
			// May overwrite the sensitive value copied from t a few lines above.
			praiseSensitive(t);
			UserEntity userEntity = new UserEntity(String.valueOf(t.userId), t.userName, t.avatar);
			publisher.parserElement(userEntity);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Only contents of type "0" are checked, and the last such item decides. A hit gives 1 when
	 * unread is UNREAD and FLAG_SENSITIVE (2) otherwise; a miss gives 0. parserElement never sets
	 * unread, so a new object (unread 0) gets 2 on a hit. With no type "0" item, sensitive keeps
	 * the value copied from t.
	 */
	private void praiseSensitive(ChatRoomMessage t) {
		if (t.getMsgContents() == null) {
			this.sensitive = 0;
		} else {
			for (int i = 0; i < t.getMsgContents().size(); i++) {
				if (TextUtils.equals(t.getMsgContents().get(i).getType(),
						String.valueOf(0))) {
					if (ConvertUtil.isContainSensitiveWord(t
							.getMsgContents().get(i).getMessage())
							&& unread == UNREAD) {
						this.sensitive = 1;
					} else if (ConvertUtil.isContainSensitiveWord(t
							.getMsgContents().get(i).getMessage())) {
						this.sensitive = FLAG_SENSITIVE;
					} else {
						this.sensitive = 0;
					}
				}
			}
		}
	}

	/**
	 * Each column is optional; a missing column leaves its field unchanged. Publisher and content
	 * read their own columns from the same row.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1) {
				id = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_owner_id");
			if (columnIndex != -1) {
				this.setOwnerId(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_nick_name");
			if (columnIndex != -1) {
				nickName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_time");
			if (columnIndex != -1) {
				time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_unread");
			if (columnIndex != -1) {
				unread = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_status");
			if (columnIndex != -1) {
				status = cursor.getInt(columnIndex);
			}
			publisher.fromCursor(cursor);
			message_content.fromCursor(cursor);
			columnIndex = cursor.getColumnIndex("_local_time");
			if (columnIndex != -1) {
				local_time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_sensitive");
			if (columnIndex != -1) {
				sensitive = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_sys_flag");
			if(columnIndex!=-1){
				sysflag = cursor.getInt(columnIndex);
			}
		}
	}

	public void fromOldCursor(Cursor cursor) {
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1) {
				id = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_owner_id");
			if (columnIndex != -1) {
				this.setOwnerId(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex("_nick_name");
			if (columnIndex != -1) {
				nickName = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_time");
			if (columnIndex != -1) {
				time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_local_time");
			if (columnIndex != -1) {
				local_time = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_sensitive");
			if (columnIndex != -1) {
				sensitive = cursor.getInt(columnIndex);
			}
			// Set unconditionally because this path reads no _unread column.
			unread = READED;
			columnIndex = cursor.getColumnIndex("_status");
			if (columnIndex != -1) {
				status = cursor.getInt(columnIndex);
			}
			publisher.fromCursor(cursor);
			// Blob parsing is off only for this read and is then left on, whatever it was before.
			message_content.setBlobMContents(false);
			message_content.fromCursor(cursor);
			message_content.setBlobMContents(true);
		}
	}

	/**
	 * True once a disabled value of 2 has set the retreat bit, or a stored _sys_flag carries it.
	 */
	public boolean isCallbacked() {
		return (sysflag & FLAG_RETREAT) > 0;
	}

	public long getLocalTime() {
		return ConvertUtil.returnLong(local_time);
	}
	/**
	 * True only for a nonzero local time at most 120000 ms in the past: 100 s ago gives true, 130
	 * s gives false. A local time in the future gives a negative difference and so also returns
	 * true.
	 */
	public boolean canCallBack(){
		long cutrrentTime = System.currentTimeMillis();
		if((getLocalTime()!=0)&&(cutrrentTime-getLocalTime())<=CALL_BACK_LIMIT)
		return true;
		else
		return false;
	}
	public int getSensitive() {
		return sensitive;
	}

	public long getOwnerId() {
		return ConvertUtil.returnLong(ownerId);
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getTime() {
		return ConvertUtil.returnLong(time);
	}

	/**
	 * Falls back to the publisher name when the nick name is null or empty.
	 */
	public String getDisplayName() {
		if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		}
		return publisher.publisher_name;
	}

	@Override
	public int getNotifyId() {
		return NOTIFY_TYPE_3;
	}

	public int getIcon() {
		return R.drawable.ic_launcher;
	}

	/**
	 * Uses the raw Long field, so a null owner gives the string "null", whereas getObject goes
	 * through getOwnerId.
	 */
	@Override
	public String getIdentity() {
		return String.valueOf(ownerId);
	}

	@Override
	public long getWhen() {
		return getTime();
	}

	@Override
	public String getTicker(int totalMsgCount, int totalConversation) {
		return getMessage(totalMsgCount, totalConversation);
	}

	/**
	 * Shows the generic title unless exactly one message is pending and groupName is set.
	 */
	@Override
	public String getTitle(int totalMsgCount, int totalConversation) {
		String title = getContext().getString(R.string.notification_cr_title);
		if (totalMsgCount == 1) {
			if (groupName != null) {
				title = groupName;
			}
		}
		return title;
	}

	/**
	 * Defaults to the multi-message summary. One message gives "name:text", prefixed with the
	 * multi-conversation string when more than one conversation is pending; for example, 1 message
	 * across 3 conversations gets the prefix.
	 */
	@Override
	public String getMessage(int totalMsgCount, int totalConversation) {
		String content = getContext().getString(R.string.notification_cr_message_multi, totalMsgCount, totalConversation);
		if (totalMsgCount == 1 ) {
			content = getDisplayName() + ":" + message_content.conversationText;
			if (totalConversation > 1) {
				content = getContext().getString(R.string.notification_cr_multi, totalConversation) + content;
			}
		}
		return content;

	}

	@Override
	public String getIdKey() {
		return String.valueOf(id);
	}

	@Override
	public Object getObject() {
		return String.valueOf(getOwnerId());
	}

	/**
	 * Expects the Strings that getObject returns and removes duplicates. If every entry is the
	 * same room, it opens the login activity with that room as group_Id; otherwise, including for
	 * an empty list, it opens the group activity on its first tab.
	 */
	@Override
	public Intent getIntent(List<Object> listObject) {

		List<String> strList = (List) listObject;
		Set<String> set = new HashSet<String>();
		for (String s : strList) {
			set.add(s);
		}
		Intent intent = new Intent();
		if (set.size() == 1) {
			String chatRoomId = strList.get(0);
			intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getLoginActivity());
			intent.putExtra("group_Id", chatRoomId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {

			intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().getGroupActivity());
			intent.putExtra("tab_index", 0);
			intent.putExtra("sub_tab_index", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		}
		intent.putExtra("is_from_notice", true);
		return intent;
	}

	@Override
	public boolean isOngoing() {
		return false;
	}

	/**
	 * All three flags ask the same per-room no-disturb setting, keyed by getIdentity.
	 */
	@Override
	public boolean isNotification() {
		return CampusSettings.isChatRoomNoDisturb(getIdentity());
	}

	@Override
	public boolean isNotifyVolume() {
		return CampusSettings.isChatRoomNoDisturb(getIdentity());
	}

	@Override
	public boolean isNotifyVibrator() {
		return CampusSettings.isChatRoomNoDisturb(getIdentity());
	}

	@Override
	public boolean isAutoCancel() {
		return true;
	}

	private Context getContext() {
		return LoochaApplication.getInstance();
	}
}
