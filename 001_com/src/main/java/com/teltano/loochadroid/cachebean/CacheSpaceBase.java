/*
 * Holds one feed message as a cache row and moves its fields between three forms: the server
 * SpaceMessageBase, Android ContentValues for writing, and a Cursor for reading. Id, owner, space
 * type and message type are kept here. Times, content and publisher are held by a CacheContent,
 * and realtime info by an optional CacheRealtimeInfo. Each conversion handles its own columns
 * first, then hands the same ContentValues or Cursor on to those parts. Subclasses supply the
 * content object and decide, through isSpecialSubject and the two On hooks, which columns take
 * part.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 发现显示消息实体
 */
public abstract class CacheSpaceBase<S extends SpaceMessageBase, E extends MessageContent> implements CacheElement<S> {

	private String message_id;
	private String owner_id;
	/**
	 * Boxed so an unset type stays null rather than 0; the getters pass it through
	 * ConvertUtil.returnInt to give an int.
	 */
	private Integer space_type;
	private Integer message_type;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public int getSpace_type() {
		return ConvertUtil.returnInt(space_type);
	}

	public void setSpace_type(int space_type) {
		this.space_type = space_type;
	}

	public int getMessage_type() {
		return ConvertUtil.returnInt(message_type);
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	/**
	 * Create and update times are not stored in this class; they are read from and written to
	 * cache_content.
	 */
	public long getCreate_time() {
		return cache_content.getCreate_time();
	}

	public void setCreate_time(long create_time) {
		cache_content.setCreate_time(create_time);
	}

	public long getUpdate_time() {
		return cache_content.getUpdate_time();
	}

	public void setUpdate_time(long update_time) {
		cache_content.setUpdate_time(update_time);
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public E getMessage_content() {
		return cache_content.message_content;
	}

	private CacheRealtimeInfo realtime_info;

	public CacheRealtimeInfo getRealtime_info() {
		return realtime_info;
	}

	protected boolean isRealtimeInfoOn() {
		return true;
	}

	/**
	 * Built when the object is created, before any constructor body runs, from the subclass's
	 * newMessageContent and isPublisherOn. getMessage_content, getPublisher and the time accessors
	 * all read through it.
	 */
	private CacheContent<E> cache_content = new CacheContent<E>(newMessageContent(), isPublisherOn());
	/**
	 * 附带上传信息
	 */
	public UploadInfo uploadInfo;

	protected boolean isPublisherOn() {
		return true;
	}

	public CachePublisher getPublisher() {
		return cache_content.publisher;
	}

	public CacheContent<E> getCache_content() {
		return cache_content;
	}

	public abstract boolean isSpecialSubject();

	public abstract E newMessageContent();

	/**
	 * realtime_info is created only when isRealtimeInfoOn returns true, and every other use checks
	 * the same hook. A subclass returning false leaves it null without it being dereferenced, and
	 * getRealtime_info then returns null.
	 */
	public CacheSpaceBase() {
		if (isRealtimeInfoOn())
			this.realtime_info = new CacheRealtimeInfo();
	}

	public CacheSpaceBase(int space_type, int message_type) {
		this();
		this.space_type = space_type;
		this.message_type = message_type;
	}

	/**
	 * Only this constructor creates uploadInfo; the other two leave it null.
	 */
	public CacheSpaceBase(boolean isForHome) {
		this();
		uploadInfo = new UploadInfo(isForHome);
	}

	private static final long serialVersionUID = 633418198793423675L;

	public static class UploadInfo implements Serializable {
		private static final long serialVersionUID = -4651599169888864751L;
		public boolean isForHome = false;
		public String version;
		public String msgId;
		public String activityId;
		public String otherInfo;

		public UploadInfo() {

		}

		public UploadInfo(boolean isForHome) {
			this.isForHome = isForHome;
		}
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, S element) {
		// A null values argument gets a fresh ContentValues, so the caller should use the returned
		// object.
		if (values == null) {
			values = new ContentValues();
		}
		// Copies the element into this object first, so the columns below reflect it; with a null
		// element nothing changes and the current fields are written.
		parserElement(element);
		MessageContent.putContentValuesNotNull(values, "_id", message_id);
		MessageContent.putContentValuesNotNull(values, "_owner_id", owner_id);
		// Special subjects write no _space_type or _message_type column.
		if (!isSpecialSubject()) {
			MessageContent.putContentValuesNotNull(values, "_space_type", space_type);
			MessageContent.putContentValuesNotNull(values, "_message_type", message_type);
		}

		if (isRealtimeInfoOn()) {
			realtime_info.fillContentValues(values, null);
		}
		// The realtime info and content parts add their own columns to the same values.
		cache_content.fillContentValues(values, null);
		return values;
	}

	@Override
	public boolean parserElement(S element) {
		// Returns false for null. Otherwise each non-null server field overwrites the matching one
		// here, and null fields leave the old value in place.
		if (element != null) {
			if (element.getId() != null) {
				setMessage_id(element.getId());
			}
			if (element.owner != null) {
				setOwner_id(element.owner);
			}
			if (!isSpecialSubject()) {
				if (element.space_type != null) {
					// Space type and message type arrive as strings and are converted with
					// ConvertUtil.stringToInt.
					setSpace_type(ConvertUtil.stringToInt(element.space_type));
				}
				if (element.message_type != null) {
					setMessage_type(ConvertUtil.stringToInt(element.message_type));
				}
			}
			if (isRealtimeInfoOn())
				realtime_info.parserElement(element.realtimeInfo);
			// Message info goes to the parserMsgInfo hook, which does nothing here, and content to
			// parserContent.
			parserMsgInfo(element.messageInfo);
			parserContent(element.content);
			return true;
		}
		return false;
	}

	/**
	 * 特有的socre赋值或者其他
	 */
	protected void parserMsgInfo(Map<Integer, String> msgInfo) {
	}

	/**
	 * <b>内容解析统一处理</b>
	 * 
	 * @param remoteContent
	 */
	protected void parserContent(Content remoteContent) {
		// A null content leaves cache_content as it is.
		if (remoteContent != null)
			cache_content.parserElement(remoteContent);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		// getColumnIndex returns -1 for a column not in the cursor, so a projection missing a
		// column keeps that field unchanged. The cursor must already be on a row.
		if (cursor != null) {
			int colIndex = cursor.getColumnIndex("_id");
			if (colIndex != -1) {
				setMessage_id(cursor.getString(colIndex));
			}
			colIndex = cursor.getColumnIndex("_owner_id");
			if (colIndex != -1) {
				setOwner_id(cursor.getString(colIndex));
			}
			if (!isSpecialSubject()) {
				colIndex = cursor.getColumnIndex("_space_type");
				if (colIndex != -1) {
					setSpace_type(cursor.getInt(colIndex));
				}
				colIndex = cursor.getColumnIndex("_message_type");
				if (colIndex != -1) {
					setMessage_type(cursor.getInt(colIndex));
				}
			}
			if (isRealtimeInfoOn()) {
				realtime_info.fromCursor(cursor);
			}
			cache_content.fromCursor(cursor);
		}
	}

	public boolean isAlbabaAdvert() {
		return -1027 == getMessage_type();
	}

	public boolean isPairMessage() {
		return 14 == getMessage_type();
	}

	public boolean isDoubleMessage() {
		return 13 == getMessage_type();
	}

	public boolean isLiveMessage() {
		return 6401 == getMessage_type();
	}

	/**
	 * Needs both the message type and the space type to match, unlike the checks above that test
	 * message type alone.
	 */
	public boolean isCircleMsgBanner() {
		return 6301 == getMessage_type() && 11 == getSpace_type();
	}

	public boolean isPkMessage() {
		return 4000 == getMessage_type();
	}

	public boolean isTucaoMessage() {
		return (getSpace_type() == 0 && (getMessage_type() == 17 || getMessage_type() == 18));
	}

	public boolean isTopicMessage() {
		return (getSpace_type() == 0 && getMessage_type() == 15);
	}

	/**
	 * A key present with a null value returns null, not defaultValue; a null map throws
	 * NullPointerException.
	 */
	public static String getValueFromMap(Map<Integer, String> map, Integer key, String defaultValue) {
		if (map.containsKey(key)) {
			return map.get(key);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Space type 0 accepts message types 0, 13, 14, 4000 and 6201 through 6299. Space type 4
	 * accepts 0, 14 and the same range, so (4, 13) gives false while (0, 13) gives true. Any other
	 * space type gives false.
	 */
	public static boolean isUserSpaceSpaceMessage(int spaceType, int messageType) {
		if (spaceType == 0) {
			if (messageType == 0 || messageType == 13 || messageType == 14
					|| messageType == 4000 || (messageType > 6200 && messageType < 6300)) {
				return true;
			}
		} else if (spaceType == 4) {
			if (messageType == 0 || messageType == 14 || (messageType > 6200 && messageType < 6300)) {
				return true;
			}
		}
		return false;
	}

	private boolean inShare = false;

	public void setUseForShare(boolean inShare) {
		this.inShare = inShare;
	}

	public boolean isUseForshare() {
		return inShare;
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs a non-null message id on both sides, so an object whose id is null is not
		// equal even to itself. hashCode matches this by giving 0 for a null id.
		if (o == null || ((CacheSpaceBase) o).message_id == null || message_id == null) {
			return false;
		}
		return TextUtils.equals(((CacheSpaceBase) o).message_id, message_id);
	}

	@Override
	public int hashCode() {
		return message_id == null ? 0 : message_id.hashCode();
	}

	@Deprecated
	public int statusCode;
	@Deprecated
	public String message;

}
