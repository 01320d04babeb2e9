/*
 * Extends the cached comment with referenced ids, a flag and a hot-comment marker. Each is added
 * on top of what the superclass stores, parses and reads back.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.Arrays;
import java.util.List;

public class CacheThemeComment extends CacheComment<TopicComment, MessageContent> {
	private static final long serialVersionUID = -6764077256284463373L;
	public static final long TAG_TOPICE = 1;
	/**
	 * Stored as one comma-joined column and split back on read. Lists from Arrays.asList are
	 * fixed-size, so adding or removing throws UnsupportedOperationException. For example
	 * ["5","9"] is stored as "5,9"; an empty list is stored as "" and comes back as [""].
	 */
	public List<String> ref_ids;
	private Integer flag;
	public String anonymous;
	public int ishotcomment;

	public int getFlag() {
		return ConvertUtil.returnInt(flag);
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public CacheThemeComment() {
		super();
	}

	public CacheThemeComment(CacheSpaceBase parent) {
		super(parent);
	}

	@Override
	public void setUploadInfo(CacheSpaceBase mBase) {
		super.setUploadInfo(mBase);
		// Only theme details carry a message type. getExtraInfo creates the extra info on demand,
		// so this never reads a null holder.
		if (mBase instanceof CacheThemeDetail) {
			spaceInfo.messageType = ((CacheThemeDetail) mBase).getExtraInfo().messageType;
		}
	}

	@Override
	protected MessageContent newMessage_content() {
		return new MessageContent(true);
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, TopicComment t) {
		values = super.fillContentValues(values, t);
		if (ref_ids != null) {
			MessageContent.putContentValuesNotNull(values, "_ref_ids", TextUtils.join(",", ref_ids));
		}
		MessageContent.putContentValuesNotNull(values, "_flag", flag);
		// A zero hot marker is not put, so the _ishotcomment column is only set for non-zero
		// values.
		if (ishotcomment != 0) {
			MessageContent.putContentValuesNotNull(values, "_ishotcomment", ishotcomment);
		}
		return values;
	}

	@Override
	public boolean parserElement(TopicComment t) {
		// The extra fields are only parsed when the superclass parse succeeds; otherwise false is
		// returned and they keep their values.
		if (super.parserElement(t)) {
			if (t.ref_ids != null) {
				String[] idValues = t.ref_ids.split(",");
				ref_ids = Arrays.asList(idValues);
			}
			setFlag(t.flag);
			ishotcomment = t.isHotComment;
			return true;
		}
		return false;
	}

	@Override
	public void fromCursor(Cursor c) {
		if (c != null) {
			super.fromCursor(c);
			int index = -1;
			index = c.getColumnIndex("_ref_ids");
			if (index != -1) {
				String values = c.getString(index);
				if (values != null) {
					ref_ids = Arrays.asList(values.split(","));
				}
			}
			index = c.getColumnIndex("_flag");
			if (index != -1) {
				setFlag(c.getInt(index));
			}
			index = c.getColumnIndex("_ishotcomment");
			if (index != -1) {
				ishotcomment = c.getInt(index);
			}
		}
	}

}
