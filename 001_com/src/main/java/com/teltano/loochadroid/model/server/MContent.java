/*
 * Wraps one message content item: a numeric type code kept as a string, an item, a message text
 * and an object_data payload string. getBase parses object_data into a BaseContent through
 * AppFramework.parseContent and caches the result in base. Both setObject_data overloads clear
 * that cache, so the next getBase call reparses. getBaseType and getBaseData expose the type code
 * and raw payload through BaseContainer. The JsonIgnore marks keep the cached object and messageId
 * out of Jackson mapping.
 */
package com.teltano.loochadroid.model.server;

import android.text.TextUtils;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MContent implements BaseContainer, Serializable {

	public interface ItemId {
		int ID_CHALLENGE_SUCCESS = 2;
		int ID_CHALLENGE_FAILED = 3;
		int ID_CHALLENGE_DESPISE = 4;
	}

	public static final int SHARE_ALL = 0;
	public static final int SHARE_NONE = 1;

	/**
	 * Type codes for the type field. They are not in numeric order: TYPE_FILE is 7 and TYPE_GIF is
	 * -9, and numbers such as 3, 6 and 8 are not defined here.
	 */
	public static final int TYPE_CARD_UDPATE = 1;
	public static final int TYPE_CARD = 2;
	public static final int TYPE_FRIEND_REQUEST = 4;
	public static final int TYPE_FRIEND_RESPONSE = 5;
	public static final int TYPE_MISS_CALL = 10;
	public static final int TYPE_CALL = 11;
	public static final int TYPE_MESSAGE_TITLE = 12;
	public static final int TYPE_GROUP = 13;
	public static final int TYPE_SHARE = 14;
	public static final int TYPE_SYSTEM = 15;
	public static final int TYPE_INFO_TYPE = 16;
	public static final int TYPE_INFO_ID = 17;
	public static final int TYPE_INFO_TIME = 18;
	public static final int TYPE_INFO_SHARE = 19;
	public static final int TYPE_USER = 20;
	public static final int TYPE_ACTIVITY = 21;
	public static final int TYPE_AVATAR = 22;
	public static final int TYPE_AT_USER_LIST = 23;
	public static final int TYPE_SPECIAL_PROP = 24;
	public static final int TYPE_CHALLENGE_CHAMPION = 25;
	public static final int TYPE_MESSAGE_USED = 26;
	public static final int TYPE_CHALLENGE_GAME = 27;
	public static final int TYPE_TEXT_SHOW = 28;
	public static final int TYPE_VIDEO_CHANNEL = 29;
	public static final int TYPE_FILE = 7;
	public static final int TYPE_UNKNOW_1 = 30;
	public static final int TYPE_GAMES = 31;
	public static final int TYPE_GROUP_ADD = 32;
	public static final int TYPE_TEST = 33;
	public static final int TYPE_TEST_RESULT = 34;
	public static final int TYPE_LINK = 35;

	public static final int TYPE_SMS_REQUEST = 36;
	public static final int TYPE_SMS_RESPONSE_OK = 37;
	public static final int TYPE_SMS_RESPONSE_NO = 38;
	public static final int TYPE_SMS_RESPONSE_CLEAR = 39;

	public static final int TYPE_BOLL_NUMBER = 40;
	public static final int TYPE_COVER_TARGET_FILE  = 41;
	public static final int TYPE_SHARE_MESSAGE  = 42;
	public static final int TYPE_APP_INFO  = 43;
	public static final int TYPE_TRICK  = 44;
	public static final int TYPE_EMOJI  = 45;
    public static final int TYPE_LOCATION = 46;
	public static final int TYPE_ONE_SEE_LOVE=47;
    public static final int TYPE_GROUP_NEW_USER = 48;
    /**
     * Negative, unlike the other codes. It differs from -1, the fallback getBaseType passes for an
     * unparseable type.
     */
    public static final int TYPE_GIF = -9;
    public static final int TYPE_ACTIVITY_ID = 56;

	public static final int TYPE_PM_SHARE_MESSAGE_INFO = 54;
	public static final int TYPE_PM_RECEIVE_GIFT = 55;

	public static final int TYPE_WEB_LINK = 53;
	public static final int TYPE_THIRD_USER = 52;

	public static final int TYPE_PM_REDIRECT = 59;
	public static final int TYPE_PM_REDIRECT_IOS = 60;
	public static final int TYPE_MICRO_VIDEO = 61;
	public static final int TYPE_TOPIC_FLAG = 62;

	public static final int TYPE_BONUS = 63;
	public static final int TYPE_BONUS_MESSAGE = 64;
	public static final int TYPE_IS_VOTE = 66;
	public static final int TYPE_OFFICIAL_NEWS = 65;
	public static final int TYPE_PERSONAL_SNAPCHAT = 67;
	public static final int TYPE_ORDER = 68;
	public static final int TYPE_ORDER_STATE = 69;
	public static final int TYPE_SHARE_CONTENT  = 70;
	public static final int TYPE_SHAREABLE  = 71;
	public static final int TYPE_LIVE_ROOM_SHARE = 73;
	public static final int TYPE_FALL_IN_LOVE_CARD = 75;
	public static final int TYPE_CUSTOM_EMOJI = 76;
	public static final int TYPE_SUN_FLOWER_PM = 77;

	private String type;
	private String item;
	private String message;
	private String object_data;
	private String messageId;

	/**
	 * Cache of the parsed object_data. getBase fills it on demand, and setting object_data clears
	 * it.
	 */
	@Deprecated
	private BaseContent base;

	public MContent() {

	}


	public String getType() {
		return type;
	}

	public String getItem() {
		return item;
	}

	public String getMessage() {
		return message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getObject_data() {
		return object_data;
	}

	public void setObject_data(String object_data) {
		this.object_data = object_data;
		// Drops the cached parse so that getBase does not return an object built from the old
		// payload.
		this.base = null;
	}

	public void setObject_data(BaseContent baseContent) {
		// baseContent must be non-null. Its toObjectData form becomes the payload.
		this.object_data = baseContent.toObjectData();
		this.base = null;
	}

	@JsonIgnore
	public BaseContent getBase() {
		// Parses only when nothing is cached and the payload has non-whitespace text, so a blank
		// or null payload returns null. Once set, the cached object is returned until object_data
		// changes, which means changing type alone does not trigger a reparse.
		if (base == null && object_data != null && !TextUtils.isEmpty(object_data.trim()))
			base = AppFramework.getInstance().parseContent(this);
		return base;
	}

	@JsonIgnore
	public String getMessageId() {
		return messageId;
	}

	@JsonIgnore
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public int getBaseType() {
		// Converts the type string to an int, passing -1 as the fallback; for example, "14" gives
		// 14.
		return ConvertUtil.stringToInt(type, -1);
	}

	@Override
	public String getBaseData() {
		return object_data;
	}

}
