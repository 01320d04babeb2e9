package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.UserEntity;

/**
 * The publisher of a cached message or comment. Its columns (_publisher_id, _publisher_name,
 * _publisher_avatar, and _publisher_school where the table has it) sit in the owner's row.
 */
public class CachePublisher implements CacheElement<UserEntity> {

	private static final long serialVersionUID = 1L;

	public String publisher_id;
	public String publisher_name;
	public String publisher_avatar;
	public String publisher_school;
	private transient CacheUser cacheUser;

	public CachePublisher() {
	}

	/**
	 * Built from the publisher fields on first use; parserElement and fromCursor drop it.
	 */
	public CacheUser getCacheUser() {
		if (cacheUser == null) {
			cacheUser = new CacheUser(publisher_id, publisher_name, publisher_avatar);
		}
		return cacheUser;
	}

	public String getDisplayName() {
		return getCacheUser().getDisplayName();
	}

	public ChatFriend getChatFriend() {
		return getCacheUser().getChatFriend();
	}

	/**
	 * Id "0" is the anonymous user.
	 */
	public boolean isAnonymous() {
		return TextUtils.equals("0", publisher_id);
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, UserEntity e) {
		if (values == null) {
			values = new ContentValues();
		}
		parserElement(e);
		MessageContent.putContentValuesNotNull(values, "_publisher_id", publisher_id);
		MessageContent.putContentValuesNotNull(values, "_publisher_name", publisher_name);
		MessageContent.putContentValuesNotNull(values, "_publisher_avatar", publisher_avatar);
		MessageContent.putContentValuesNotNull(values, "_publisher_school", publisher_school);
		return values;
	}

	@Override
	public boolean parserElement(UserEntity e) {
		if (e == null) {
			return false;
		}
		publisher_id = e.id;
		if (e.name != null) {
			publisher_name = e.name;
		}
		if (e.avatar != null) {
			publisher_avatar = e.avatar;
		}
		cacheUser = null;
		return true;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		int index = cursor.getColumnIndex("_publisher_id");
		if (index != -1) {
			publisher_id = cursor.getString(index);
		}
		index = cursor.getColumnIndex("_publisher_name");
		if (index != -1) {
			publisher_name = cursor.getString(index);
		}
		index = cursor.getColumnIndex("_publisher_avatar");
		if (index != -1) {
			publisher_avatar = cursor.getString(index);
		}
		index = cursor.getColumnIndex("_publisher_school");
		if (index != -1) {
			publisher_school = cursor.getString(index);
		}
		cacheUser = null;
	}
}
