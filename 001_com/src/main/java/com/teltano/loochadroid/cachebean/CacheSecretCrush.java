/*
 * Caches one server relation entry as a local row: the other user's id, name and avatar as plain
 * strings, plus two times, a state and a count that arrive as strings and are converted to
 * numbers. fillContentValues merges a Relation into the instance and then writes every field as a
 * column. fromCursor rebuilds the instance from such a row, and getCacheUser then exposes the
 * person part as a CacheUser.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheSecretCrush implements CacheElement<Relation> {

	public String user_id;
	public String name;
	public String avatar;
	/**
	 * These numeric fields have no setters, so only parserElement and fromCursor assign them; the
	 * getters unwrap them through ConvertUtil.
	 */
	private Long time;
	private Long update;
	private Integer state;
	private Integer count;
	public long getTime(){
		return ConvertUtil.returnLong(time);
	}
	public long getUpdate(){
		return ConvertUtil.returnLong(update);
	}
	public int getState(){
		return ConvertUtil.returnInt(state);
	}
	public int getCount(){
		return ConvertUtil.returnInt(count);
	}
	@Override
	public ContentValues fillContentValues(ContentValues contentValues,Relation e) {
		if(null == contentValues){
			contentValues = new ContentValues();
		}
		// Merges e into the fields before they are written, so values that e leaves null keep this
		// instance's earlier ones.
		parserElement(e);
		MessageContent.putContentValuesNotNull(contentValues, "_user_id", user_id);
		MessageContent.putContentValuesNotNull(contentValues, "_user_name", name);
		MessageContent.putContentValuesNotNull(contentValues, "_avatar", avatar);
		MessageContent.putContentValuesNotNull(contentValues, "_create_time", time);
		MessageContent.putContentValuesNotNull(contentValues, "_update_time", update);
		MessageContent.putContentValuesNotNull(contentValues, "_user_state", state);
		MessageContent.putContentValuesNotNull(contentValues, "_count", count);
		return contentValues;
	}

	/**
	 * Non-null fields of e overwrite the current ones and null ones are skipped; time and update
	 * are parsed with stringToLong, state and count with stringToInt. Returns false, changing
	 * nothing, when e is null.
	 */
	@Override
	public boolean parserElement(Relation e) {
		boolean result = false;
		if (null != e) {
			if (null != e.user_id) {
				this.user_id = e.user_id;
			}
			if (null != e.name) {
				this.name = e.name;
			}
			if (null != e.avatar) {
				this.avatar = e.avatar;
			}
			if (null != e.time) {
				this.time = ConvertUtil.stringToLong(e.time);
			}
			if (null != e.update) {
				this.update = ConvertUtil.stringToLong(e.update);
			}
			if (null != e.state) {
				this.state = ConvertUtil.stringToInt(e.state);
			}
			if (null != e.count) {
				this.count = ConvertUtil.stringToInt(e.count);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(null != cursor){
			int index = -1;
			if ((index = cursor.getColumnIndex("_user_id")) != -1) {
				this.user_id = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_user_name")) != -1) {
				this.name = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_avatar")) != -1) {
				this.avatar = cursor.getString(index);
			}
			// Times are read as strings and parsed the same way as the server values, rather than
			// with getLong.
			if ((index = cursor.getColumnIndex("_create_time")) != -1) {
				this.time = ConvertUtil.stringToLong(cursor.getString(index));
			}
			if ((index = cursor.getColumnIndex("_update_time")) != -1) {
				this.update = ConvertUtil.stringToLong(cursor.getString(index));
			}
			if ((index = cursor.getColumnIndex("_user_state")) != -1) {
				this.state = ConvertUtil.stringToInt(cursor.getString(index));
			}
			if ((index = cursor.getColumnIndex("_count")) != -1) {
				this.count = ConvertUtil.stringToInt(cursor.getString(index));
			}
		}
	}
	public CacheUser getCacheUser(){
		return new CacheUser(this.user_id,this.name,this.avatar);
	}
}
