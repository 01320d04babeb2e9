/*
 * Caches one conversation row: its fields are written to ContentValues and read back from a
 * Cursor. fillContentValues calls parserElement first, but here parserElement changes nothing, so
 * the values written are whatever the fields already hold. fromCursor reads only the columns the
 * cursor actually has, which means a partial query updates some fields and leaves the rest alone.
 * Several fields are boxed so that "never set" can be told apart from zero, and their getters go
 * through ConvertUtil.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheConversation implements CacheElement<Object> {

	private static final long serialVersionUID = -6564785224653330192L;

	/**
	 * Values for an invite type; no field in this class stores one.
	 */
	public static final int INVITE_TYPE_NOT = 0;
	public static final int INVITE_TYPE_REQUEST = 1;
	public static final int INVITE_TYPE_RESPONSE = 2;

	/**
	 * Values kept in category and in the "_category" column. They are not contiguous: 1, 3, 4, 5
	 * and 8 are not defined here.
	 */
	public static final int CATEGORY_NORMAL = 0;
	public static final int CATEGORY_NOTICE = 2;
	public static final int CATEGORY_GROUP_MESSAGE = 6;
	public static final int CATEGORY_ACCOST = 7;
	public static final int CATEGORY_CHAT_ROOM = 9;
	public static final int CATEGORY_ANONYMOUS_CHAT = 10;
	
	public String id;
	public int category;
	public String originalId;
	public String avatar;
	private String title;
	private String name;
	private String message;
	public boolean send;
	/**
	 * Boxed so they can stay null until set or read.
	 */
	private Integer topUp;
	private Long time;
	private Integer unread;
	private Integer status;
	private Integer atFlag;
	private Integer allUnread;
	public String metaInfo;
	/**
	 * Neither written by fillContentValues nor read by fromCursor, so it exists only in memory.
	 */
	public boolean disabled = false;

	/**
	 * Values for atFlag and the "_at_flag" column.
	 */
	public static final int FLAG_AT_NO = 0;
	public static final int FLAG_AT_ADD = 1;
	
	@Override
	public ContentValues fillContentValues(ContentValues cv, Object e) {
		if (cv == null) {
			cv = new ContentValues();
		}
		parserElement(e);
		MessageContent.putContentValuesNotNull(cv, "_id", id);
		MessageContent.putContentValuesNotNull(cv, "_category", category);
		MessageContent.putContentValuesNotNull(cv, "_original_id", originalId);
		MessageContent.putContentValuesNotNull(cv, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(cv, "_title", title);
		MessageContent.putContentValuesNotNull(cv, "_name", name);
		MessageContent.putContentValuesNotNull(cv, "_message", message);
		// The direction is stored as the text "true" or "false", and fromCursor turns it back with
		// ConvertUtil.stringToBoolean.
		MessageContent.putContentValuesNotNull(cv, "_direction", String.valueOf(send));
		MessageContent.putContentValuesNotNull(cv, "_top_up", topUp);
		MessageContent.putContentValuesNotNull(cv, "_time", time);
		MessageContent.putContentValuesNotNull(cv, "_unread", unread);
		MessageContent.putContentValuesNotNull(cv, "_status", status);
		MessageContent.putContentValuesNotNull(cv, "_at_flag", atFlag);
		MessageContent.putContentValuesNotNull(cv, "_meta_info", metaInfo);
		return cv;
	}

	@Override
	public boolean parserElement(Object e) {
		return false;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = -1;
			if ((index = cursor.getColumnIndex("_id")) != -1) {
				id = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_category")) != -1) {
				category = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_original_id")) != -1) {
				originalId = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_avatar")) != -1) {
				avatar = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_title")) != -1) {
				title = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_name")) != -1) {
				name = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_message")) != -1) {
				message = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_direction")) != -1) {
				send = ConvertUtil.stringToBoolean(cursor.getString(index));
			}
			if ((index = cursor.getColumnIndex("_top_up")) != -1) {
				topUp = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_time")) != -1) {
				time = cursor.getLong(index);
			}
			if ((index = cursor.getColumnIndex("_unread")) != -1) {
				unread = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_status")) != -1) {
				status = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_at_flag")) != -1) {
				atFlag = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_all_unread")) != -1) {
				// Unlike the other integer columns, this one is read as a string and converted, so
				// stored text such as "5" becomes 5.
				setAllUnread(ConvertUtil.stringToInt(cursor.getString(index)));
			}
			if ((index = cursor.getColumnIndex("_meta_info")) != -1) {
				metaInfo = cursor.getString(index);
			}
		}
	}

	public String getTitle() {
		// A null value comes back as "", so callers never get null from getTitle, getName or
		// getMessage.
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message == null ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTopUp(int topUp) {
		this.topUp = topUp;
	}

	public int getTopUp() {
		return ConvertUtil.returnInt(topUp);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return ConvertUtil.returnLong(time);
	}

	public int getUnread() {
		return ConvertUtil.returnInt(unread);
	}

	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}

	public int getAtFlag() {
		return ConvertUtil.returnInt(atFlag);
	}

	public void setAllUnread(int allUnread) {
		this.allUnread = allUnread;
	}

	public int getAllUnread() {
		return ConvertUtil.returnInt(allUnread);
	}

	@Override
	public String toString() {
		// Joins the first seven fields, each followed by a comma, so the output ends with a comma.
		// A null field prints as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(id).append(",");
		sb.append(category).append(",");
		sb.append(originalId).append(",");
		sb.append(avatar).append(",");
		sb.append(title).append(",");
		sb.append(name).append(",");
		sb.append(message).append(",");
		return sb.toString();
	}
}
