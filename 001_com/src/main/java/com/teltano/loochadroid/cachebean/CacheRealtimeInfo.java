/*
 * Holds the comment, commendation and share counters and flags of a campus space item. It is
 * filled from a SpaceRealtimeInfo whose values arrive as strings, or from a database cursor, and
 * is written back as ContentValues. fillContentValues first merges the server object into this
 * instance and then writes the instance's fields, so a row carries the new values layered over
 * what the instance already held.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.Serializable;

public class CacheRealtimeInfo implements CacheElement<SpaceRealtimeInfo> , Serializable {

	private static final long serialVersionUID = 1611075678866967458L;
	private Integer comment_count;
	private Integer commended_count;
	private Boolean commended;
	private Integer share_count;
	private Boolean shared;
	
	public int getComment_count() {
		return ConvertUtil.returnInt(comment_count);
	}
	public void setComment_count(Integer comment_count) {
		this.comment_count = comment_count;
	}
	public int getCommended_count() {
		return ConvertUtil.returnInt(commended_count);
	}
	public void setCommended_count(Integer commended_count) {
		this.commended_count = commended_count;
	}
	public boolean isCommended() {
		return ConvertUtil.returnBoolean(commended);
	}
	public void setCommended(Boolean commended) {
		this.commended = commended;
	}
	public int getShare_count() {
		return ConvertUtil.returnInt(share_count);
	}
	public void setShare_count(Integer share_count) {
		this.share_count = share_count;
	}
	public boolean isShared() {
		return ConvertUtil.returnBoolean(shared);
	}
	public void setShared(Boolean shared) {
		this.shared = shared;
	}
	/**
	 * Copies only the fields that are non-null in e, so a partial update keeps earlier values: if
	 * share_count is already 3 and e.share_count is null, it stays 3. Returns false only for a
	 * null e, which changes nothing.
	 */
	@Override
	public boolean parserElement(SpaceRealtimeInfo e) {
		boolean result = false;
		if(null != e){
			if(null != e.comment_count)
				this.setComment_count(ConvertUtil.stringToInt(e.comment_count));
			if(null != e.commendation_count)
				this.setCommended_count(ConvertUtil.stringToInt(e.commendation_count));
			if(null != e.commendation_flag)
				this.setCommended(ConvertUtil.stringToBoolean(e.commendation_flag));
			if(null != e.share_count)
				this.setShare_count(ConvertUtil.stringToInt(e.share_count));
			if(null != e.share_flag)
				this.setShared(ConvertUtil.stringToBoolean(e.share_flag));
			result = true;
		}
		return result;
	}
	@Override
	public ContentValues fillContentValues(ContentValues contentValues,SpaceRealtimeInfo e) {
		if(null == contentValues){
			contentValues = new ContentValues();
		}
		// Must run first, since the columns come from this object's fields rather than from e.
		parserElement(e);
		MessageContent.putContentValuesNotNull(contentValues, "_comment_count", comment_count);
		// The commended_count field maps to the "_commendation_count" column.
		MessageContent.putContentValuesNotNull(contentValues, "_commendation_count", commended_count);
		MessageContent.putContentValuesNotNull(contentValues, "_commended", commended);
		MessageContent.putContentValuesNotNull(contentValues, "_share_count", share_count);
		MessageContent.putContentValuesNotNull(contentValues, "_shared", shared);
		return contentValues;
	}
	/**
	 * Fields whose column the cursor lacks (getColumnIndex gives -1) are left untouched.
	 */
	@Override
	public void fromCursor(Cursor cursor) {
		if(null != cursor){
			int index = -1;
			if ((index = cursor.getColumnIndex("_comment_count")) != -1) {
				this.setComment_count(cursor.getInt(index));
			}
			if ((index = cursor.getColumnIndex("_commendation_count")) != -1) {
				this.setCommended_count(cursor.getInt(index));
			}
			if ((index = cursor.getColumnIndex("_commended")) != -1) {
				// Flags come back as strings and go through stringToBoolean, while counts use
				// getInt.
				this.setCommended(ConvertUtil.stringToBoolean(cursor.getString(index)));
			}
			if ((index = cursor.getColumnIndex("_share_count")) != -1) {
				this.setShare_count(cursor.getInt(index));
			}
			if ((index = cursor.getColumnIndex("_shared")) != -1) {
				this.setShared(ConvertUtil.stringToBoolean(cursor.getString(index)));
			}
		}
	}

}
