/*
 * Stores a comment as a cache row, adding a type column and a hot-comment flag to what
 * CacheComment reads and writes. Each override runs the parent's step first and then handles _type
 * and _ishotcomment.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.server.Comment;

public class CacheSpaceComment extends CacheComment<Comment, MessageContent> {

	/**
	 * 广场消息
	 */
	public final static int TYPE_SPACEMESSAGE = 0;
	/**
	 * 资讯
	 */
	public final static int TYPE_INFROMATION = 1;
	/**
	 * 校聊
	 */
	public final static int TYPE_CAMPUSMESSAGE = 2;
	private static final long serialVersionUID = -4734422953573955751L;
	public int ishotcomment;

	public CacheSpaceComment() {
	}

	public CacheSpaceComment(Cursor cursor) {
		// Fills all fields from the cursor's current row.
		fromCursor(cursor);
	}

	public CacheSpaceComment(int type) {
		this.type = type;
	}

	/**
	 * 广场消息的
	 */
	public CacheSpaceComment(CacheSpaceBase cache_message) {
		super(cache_message);
		// Space type 4 marks a campus comment unless the message type is 1603. For example, space
		// type 4 with message type 1603 gives TYPE_SPACEMESSAGE, as does any other space type.
		if (4 == cache_message.getSpace_type() && 1603 != cache_message.getMessage_type()) {
			type = TYPE_CAMPUSMESSAGE;
		} else {
			type = TYPE_SPACEMESSAGE;
		}
	}

	public CacheSpaceComment(String messageId, int type) {
		// The field type is always TYPE_INFROMATION here; the type parameter is only passed on to
		// setUploadInfo.
		this.type = TYPE_INFROMATION;
		setUploadInfo(messageId, -1, type, LoochaCookie.getLoochaUserId(), 0L);
	}

	public int type;

	@Override
	protected MessageContent newMessage_content() {
		return new MessageContent(true).setNeedThumbSizeInfo(false).setReplyFilterOn(true);
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, Comment element) {
		ContentValues value = super.fillContentValues(values, element);
		MessageContent.putContentValuesNotNull(value, "_type", type);
		// The hot flag is put only when it is 1, so values for a non-hot comment carry no
		// _ishotcomment column.
		if (ishotcomment == 1) {
			MessageContent.putContentValuesNotNull(value, "_ishotcomment", ishotcomment);
		}
		return value;
	}

	@Override
	public boolean parserElement(Comment element) {
		if (super.parserElement(element)) {
			// Copied only when the parent accepted the element.
			ishotcomment = element.isHotComment;
			return true;
		}
		return false;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			// Parent columns are read first, then _type and _ishotcomment; either one missing from
			// the cursor keeps its current value.
			super.fromCursor(cursor);
			int colIndex = cursor.getColumnIndex("_type");
			if (colIndex != -1) {
				type = cursor.getInt(colIndex);
			}
			colIndex = cursor.getColumnIndex("_ishotcomment");
			if (colIndex != -1) {
				ishotcomment = cursor.getInt(colIndex);
			}
		}
	}

}
