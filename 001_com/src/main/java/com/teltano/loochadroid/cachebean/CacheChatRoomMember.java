/*
 * Caches one chat room member. parserElement copies a ChatRoomMember, fillContentValues runs it
 * and writes the columns, and fromCursor reads them back. Identity rests only on the uId string,
 * which equals and hashCode both use. Pinyin is computed and written only when
 * isChatRoomFriendPinyinOn holds, while fromCursor reads it whenever the column exists.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.ChatRoomMember;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheChatRoomMember implements CacheElement<ChatRoomMember> {

	private Long owner;
	public String  uId;
	public String name;
	public String avatar;
	public String nick;
	private Boolean disabled;
	private Long time;
	private Long update;
	public String pinyin;
	/**
	 * Pinyin is handled only when this is set and at least one of name or nick is non-null.
	 */
	private boolean isChatRoomFriendPinyinOn = false;
	@Override
	public ContentValues fillContentValues(ContentValues values, ChatRoomMember element) {
		if (values == null) {
			values = new ContentValues();
		}
		parserElement(element);
		// Every row is written with the same fixed _id value "0".
		MessageContent.putContentValuesNotNull(values, "_id", "0");
		MessageContent.putContentValuesNotNull(values, "_owner", this.owner);
		MessageContent.putContentValuesNotNull(values, "_uid", this.uId);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(values, "_nick", nick);
		// String.valueOf gives "true", "false" or "null"; fromCursor converts it back with
		// ConvertUtil.stringToBoolean.
		MessageContent.putContentValuesNotNull(values, "_disabled",
				String.valueOf(disabled));
		MessageContent.putContentValuesNotNull(values, "_time", time);
		MessageContent.putContentValuesNotNull(values, "_update", update);
		// When the condition fails, the _pinyin key is left out of values entirely.
		if(isChatRoomFriendPinyinOn()){
			MessageContent.putContentValuesNotNull(values, "_pinyin", pinyin);
		}
		return values;
	}

	public boolean isChatRoomFriendPinyinOn() {
		return isChatRoomFriendPinyinOn && (name != null || nick != null);
	}

	@Override
	public boolean parserElement(ChatRoomMember element) {
		boolean ret = false;
		if (element != null) {
			ret = true;
			// owner, disabled, time and update are copied even when null, whereas name, avatar and
			// nick keep their old values when the element's values are null.
			this.owner = element.owner;
			// uId is kept as a String but set through a long, so it always holds the decimal form of
			// that number.
			setuId(ConvertUtil.stringToLong(element.uId));
			if (element.name != null) {
				this.name = element.name;
			}
			if (element.avatar != null) {
				this.avatar = element.avatar;
			}
			if (element.nick != null) {
				this.nick = element.nick;
			}
			this.disabled = element.disabled;
			this.time = element.time;
			this.update = element.update;
			// Must come after name and nick are assigned, because the pinyin is derived from them.
			parsePinyin();
		}
		return ret;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = -1;
			index = cursor.getColumnIndex("_owner");
			if (index != -1) {
				this.owner = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_uid");
			if (index != -1) {
				// Read as a long and stored back as its decimal string through setuId.
				setuId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				this.name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if (index != -1) {
				this.avatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_nick");
			if (index != -1) {
				this.nick = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_disabled");
			if (index != -1) {
				this.disabled = ConvertUtil.stringToBoolean(cursor
						.getString(index));
			}
			index = cursor.getColumnIndex("_time");
			if (index != -1) {
				this.time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_update");
			if (index != -1) {
				this.update = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_pinyin");
			if(index != -1){
				this.pinyin = cursor.getString(index);
			}
		}
	}

	public void parsePinyin(){
		if(isChatRoomFriendPinyinOn()) {
			// Built by CacheFriend.parsePinyin from both name and nick.
			this.pinyin = CacheFriend.parsePinyin(this.name, this.nick);
		}
	}

	public long getOwner() {
		return  ConvertUtil.returnLong(this.owner);
	}

	public long getuId() {
		return ConvertUtil.stringToLong(this.uId);
	}
	public void setuId(long uid) {
        this.uId = "" + uid;
    }

	public boolean getDisabled() {
		return ConvertUtil.returnBoolean(this.disabled);
	}

	public long getTime() {
		return  ConvertUtil.returnLong(this.time);
	}

	public long getUpdate() {
		return  ConvertUtil.returnLong(this.update);
	}

	public String getDisplayName() {
		// Priority is the friend nickname from FriendProcessor, then nick if non-empty, then name.
		// A null uId is looked up as the text "null".
		String name = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(String.valueOf(uId));
		if (TextUtils.isEmpty(name)){
			name = TextUtils.isEmpty(nick)?(this.name):nick;
		}
		return  name;
	}

	@Override
	public boolean equals(Object o) {
		// Compares uId only; owner and every other field are ignored, and two null uIds count as
		// equal.
		if(o instanceof CacheChatRoomMember){
			return TextUtils.equals(this.uId,((CacheChatRoomMember) o).uId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: a null uId hashes to 0, and otherwise the hash of the uId
		// string is used.
		return uId == null ? 0 : uId.hashCode();
	}
}
