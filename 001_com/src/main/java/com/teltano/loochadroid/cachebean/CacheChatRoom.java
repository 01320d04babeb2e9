/*
 * Caches a chat room group. parserElement copies a server Group into fields, fillContentValues
 * writes them as columns and adds the columns of the nested CachePublisher manager, and fromCursor
 * restores both from one row. setId also recomputes upTime from CampusSettings each time an id is
 * assigned, so the stick state reflects the settings at parse or load time rather than a stored
 * value. createConversation turns the room into a CacheConversation carrying its title, time,
 * stick and at flags.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheChatRoom implements CacheElement<Group>,IConversation {

	/**
	 * Created in the constructor; its columns go into the same ContentValues after this class's
	 * own, so a key it shares with them would replace the earlier value.
	 */
	public CachePublisher manager;
	public static final String CHAT_ROOM_VISIABLE = String.valueOf(1);
	public static final String CHAT_ROOM_HIDEN = String.valueOf(0);
	private static final long serialVersionUID = 932924673967012662L;
	/**
	 * Boxed fields stay null until set; the getters pass them through ConvertUtil to return
	 * primitives.
	 */
	private Long id;
	public String name;
	public String avatar;
	private Integer attribute;
	private Long time;
	private Long updateTime;
	public String memberCount;
	public String maxMember;
	public String qrCode;
	/**
	 * 1 when CampusSettings marks this room as stuck, else 0; it is set only by setId.
	 */
	public int upTime;
	public String local_name;
	public Integer atFlag;

	public CacheChatRoom() {
		super();
		manager =  new CachePublisher();
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, Group element) {
		if (values == null) {
			values = new ContentValues();
		}
		// A null element leaves the fields unchanged, and their current values are still written.
		parserElement(element);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(values, "_attribute", attribute);
		MessageContent.putContentValuesNotNull(values, "_time", time);
		MessageContent.putContentValuesNotNull(values, "_update_time", updateTime);
		MessageContent.putContentValuesNotNull(values, "_member_count", memberCount);
		MessageContent.putContentValuesNotNull(values, "_max_member", maxMember);
		MessageContent.putContentValuesNotNull(values, "_qr_code", qrCode);
		// fromCursor does not read _up_time back; it recomputes upTime through setId when _id is
		// present.
		MessageContent.putContentValuesNotNull(values, "_up_time", upTime);
		MessageContent.putContentValuesNotNull(values, "_local_name", local_name);
		MessageContent.putContentValuesNotNull(values, "_at_flag", atFlag);
		// Passes a null element so the manager writes its current fields without parsing anything.
		manager.fillContentValues(values, null);
		return values;
	}

	@Override
	public boolean parserElement(Group element) {
		boolean ret = false;
		if (element != null) {
			ret = true;
			setId(ConvertUtil.stringToLong(element.id));
			if (element.name != null) {
				this.name = element.name;
			}
			// Set even when element.attribute is null, unlike the null-guarded fields. avatar,
			// local_name and atFlag are never taken from the Group, so they keep their earlier
			// values.
			this.attribute = ConvertUtil.stringToInt(element.attribute);
			if (element.time != null) {
				this.time = ConvertUtil.stringToLong(element.time);
			}
			if (element.update_time != null) {
				this.updateTime = ConvertUtil.stringToLong(element.update_time);
			}
			if (element.member_count != null) {
				this.memberCount = element.member_count;
			}
			if (element.max_member != null) {
				this.maxMember = element.max_member;
			}
			if (element.qrcode != null) {
				this.qrCode = element.qrcode;
			}
			if (element.manager != null) {
				this.manager.parserElement(element.manager);
			}
		}
		return ret;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			int index = -1;
			index = cursor.getColumnIndex("_id");
			if (index != -1) {
				// Going through setId re-evaluates the stick flag against the current settings at
				// load time.
				setId(cursor.getLong(index));
			}
			index = cursor.getColumnIndex("_name");
			if (index != -1) {
				this.name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_avatar");
			if (index != -1) {
				this.avatar = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_attribute");
			if (index != -1) {
				this.attribute = cursor.getInt(index);
			}
			index = cursor.getColumnIndex("_time");
			if (index != -1) {
				this.time = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_update_time");
			if (index != -1) {
				this.updateTime = cursor.getLong(index);
			}
			index = cursor.getColumnIndex("_member_count");
			if (index != -1) {
				this.memberCount = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_max_member");
			if (index != -1) {
				this.maxMember = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_qr_code");
			if (index != -1) {
				this.qrCode = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_local_name");
			if (index != -1) {
				this.local_name = cursor.getString(index);
			}
			index = cursor.getColumnIndex("_at_flag");
			if (index != -1) {
				this.atFlag = cursor.getInt(index);
			}
			// The manager reads its own columns from the same row.
			manager.fromCursor(cursor);
		}
	}


	public long getId() {
		return ConvertUtil.returnLong(this.id);
	}

	public void setId(long id) {
		this.id = id;
		// The stick lookup is keyed by the id's decimal string; for example, id 42 is looked up as
		// "42".
		this.upTime = CampusSettings.isChatRoomStick(String.valueOf(id)) ? 1 : 0;
	}

	public int getAttribute() {
		return ConvertUtil.returnInt(this.attribute);
	}

	public long getTime() {
		return  ConvertUtil.returnLong(this.time);
	}

	public long getUpdateTime() {
		return ConvertUtil.returnLong(this.updateTime);
	}

	public static final int MAX_DISPLAY_NAME = 18;
	public String getDisplayName() {
		// Falls back to local_name when name is null or empty; local_name may itself be null.
		return TextUtils.isEmpty(name)?local_name:name;
    }

	public int getAtFlag() {
		return ConvertUtil.returnInt(this.atFlag);
	}

	@Override
	public CacheConversation createConversation() throws IllegalArgumentException {
		CacheConversation cacheConversation = new CacheConversation();
		// String.valueOf on a null Long gives the text "null" if no id was ever set.
		cacheConversation.id = String.valueOf(this.id);
		cacheConversation.category = 9;
		cacheConversation.avatar = this.avatar;
		cacheConversation.setTitle(getDisplayName());
		cacheConversation.setTime(this.getTime());
		// Copies upTime as set by the latest setId, not a fresh settings lookup.
		cacheConversation.setTopUp(upTime);
		cacheConversation.setAtFlag(getAtFlag());
		return cacheConversation;
	}
}
