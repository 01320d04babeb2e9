/*
 * Holds one advert as a cache row. parserElement copies a server HotAdvert into the fields and
 * replaces null or empty strings with empty text. fillContentValues runs that copy and writes each
 * field under its column name, and fromCursor reads the same columns back. Primitive fields such
 * as level, position and the start and end times are copied unchanged. The column names, including
 * _ref_id for id and _schoole_name for schoolNames, must be identical in the writer and the reader
 * for a cached advert to come back whole.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.HotAdvert;

public class CacheHotAdvert implements CacheElement<HotAdvert> {

	public String id;
	public int level;
	public int schoolLevel;
	public String schoolNames;
	public String objNames;
	public int or;
	public int type;
	public String source;
	public String name;
	public String desc;
	public String logo;
	public String img;
	public String android;
	/**
	 * Still written and read under _position_type. parserElement gives it the text 0 when the
	 * server value is null or empty.
	 */
	@Deprecated
	public String positionType;
	public String redirect;
	public int position;
	public long startTime;
	public long endTime;
	public int rule;
	/**
	 * Not touched by parserElement, fillContentValues or fromCursor, so only outside code gives it
	 * a value.
	 */
	public String ios;
	/** 图片大小范围 **/
	public String srcH;
	public String srcW;

	public CacheHotAdvert() {
		super();
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, HotAdvert object) {
		if (values == null) {
			values = new ContentValues();
		}
		// parserElement assigns every field that is written below, so the values never carry data
		// left over from an earlier advert held in this instance.
		parserElement(object);
		// Stored under _ref_id, which fromCursor reads back into id.
		MessageContent.putContentValuesNotNull(values, "_ref_id", id);
		MessageContent.putContentValuesNotNull(values, "_level", level);
		MessageContent.putContentValuesNotNull(values, "_school_level", schoolLevel);
		MessageContent.putContentValuesNotNull(values, "_schoole_name", schoolNames);
		MessageContent.putContentValuesNotNull(values, "_obj_name", objNames);
		MessageContent.putContentValuesNotNull(values, "_or", or);
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_source", source);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_desc", desc);
		MessageContent.putContentValuesNotNull(values, "_logo", logo);
		MessageContent.putContentValuesNotNull(values, "_img", img);
		MessageContent.putContentValuesNotNull(values, "_android", android);
		MessageContent.putContentValuesNotNull(values, "_redirect", redirect);
		MessageContent.putContentValuesNotNull(values, "_position", position);
		// startTime and endTime are longs, and fromCursor reads them with getLong so values beyond
		// the int range survive the round trip.
		MessageContent.putContentValuesNotNull(values, "_start_time", startTime);
		MessageContent.putContentValuesNotNull(values, "_end_time", endTime);
		MessageContent.putContentValuesNotNull(values, "_rule", rule);
		MessageContent.putContentValuesNotNull(values, "_srch", srcH);
		MessageContent.putContentValuesNotNull(values, "_srcw", srcW);
		MessageContent.putContentValuesNotNull(values, "_position_type", positionType);

		return values;
	}

	@Override
	public boolean parserElement(HotAdvert hotAdvert) {
		id = hotAdvert.getId();
		level = hotAdvert.level;
		schoolLevel = hotAdvert.schoolLevel;
		// TextUtils.isEmpty is true for both null and empty text, so every string field below ends
		// up non-null. For example, a null schoolNames is stored as empty text.
		schoolNames = TextUtils.isEmpty(hotAdvert.schoolNames) ? "" : hotAdvert.schoolNames;
		objNames = TextUtils.isEmpty(hotAdvert.objNames) ? "" : hotAdvert.objNames;
		or = hotAdvert.or;
		type = hotAdvert.type;
		source = TextUtils.isEmpty(hotAdvert.source) ? "" : hotAdvert.source;
		name = TextUtils.isEmpty(hotAdvert.name) ? "" : hotAdvert.name;
		desc = TextUtils.isEmpty(hotAdvert.desc) ? "" : hotAdvert.desc;
		logo = TextUtils.isEmpty(hotAdvert.logo) ? "" : hotAdvert.logo;
		img = TextUtils.isEmpty(hotAdvert.img) ? "" : hotAdvert.img;
		android = TextUtils.isEmpty(hotAdvert.android) ? "" : hotAdvert.android;
		redirect = TextUtils.isEmpty(hotAdvert.redirect) ? "" : hotAdvert.redirect;
		position = hotAdvert.position;
		startTime = hotAdvert.startTime;
		endTime = hotAdvert.endTime;
		rule = hotAdvert.rule;
		srcH = TextUtils.isEmpty(hotAdvert.srcH) ? "" : hotAdvert.srcH;
		srcW = TextUtils.isEmpty(hotAdvert.srcW) ? "" : hotAdvert.srcW;
		// Unlike the other strings, a missing positionType becomes the text 0 rather than empty
		// text.
		positionType = TextUtils.isEmpty(hotAdvert.positionType) ? "0" : hotAdvert.positionType;
		return true;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			// A column missing from the cursor leaves its field unchanged. A projection that names
			// only some columns therefore restores only those fields and keeps the rest.
			int columnIndex = cursor.getColumnIndex("_ref_id");
			if (columnIndex != -1) {
				id = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_level");
			if (columnIndex != -1) {
				level = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_school_level");
			if (columnIndex != -1) {
				schoolLevel = cursor.getInt(columnIndex);
			}
			// The name _schoole_name has to stay spelled exactly as in fillContentValues, or
			// schoolNames is never restored.
			columnIndex = cursor.getColumnIndex("_schoole_name");
			if (columnIndex != -1) {
				schoolNames = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_obj_name");
			if (columnIndex != -1) {
				objNames = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_or");
			if (columnIndex != -1) {
				or = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_type");
			if (columnIndex != -1) {
				type = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_source");
			if (columnIndex != -1) {
				source = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_name");
			if (columnIndex != -1) {
				name = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_desc");
			if (columnIndex != -1) {
				desc = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_logo");
			if (columnIndex != -1) {
				logo = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_img");
			if (columnIndex != -1) {
				img = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_android");
			if (columnIndex != -1) {
				android = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_redirect");
			if (columnIndex != -1) {
				redirect = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_position");
			if (columnIndex != -1) {
				position = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_start_time");
			if (columnIndex != -1) {
				startTime = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_end_time");
			if (columnIndex != -1) {
				endTime = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_rule");
			if (columnIndex != -1) {
				rule = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_srch");
			if (columnIndex != -1) {
				srcH = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_srcw");
			if (columnIndex != -1) {
				srcW = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_position_type");
			if (columnIndex != -1) {
				positionType = cursor.getString(columnIndex);
			}
		}
	}
}
