package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * A campus activity row of _activity_info. The same activity is kept once per list it shows in,
 * told apart by flag (0 level list, 1 statistics list, 2 home list).
 */
public class CacheActivityNewInfo implements CacheElement<ActivityNewInfo> {

	private static final long serialVersionUID = 1L;

	public long id;
	public int flag;
	public long groupId;
	public String name;
	public int type;
	public String typeName;
	public int template;
	public int level;
	public String logo;
	public long startTime;
	public long endTime;
	public long attribute;
	public int praiseCount;

	public CacheActivityNewInfo() {
	}

	public CacheActivityNewInfo(int flag) {
		this.flag = flag;
	}

	public long getId() {
		return id;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	@Override
	public ContentValues fillContentValues(ContentValues values, ActivityNewInfo info) {
		if (values == null) {
			values = new ContentValues();
		}
		parserElement(info);
		values.put("_id", id);
		values.put("_flag", flag);
		values.put("_group_id", groupId);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		values.put("_type", type);
		MessageContent.putContentValuesNotNull(values, "_type_name", typeName);
		values.put("_template", template);
		values.put("_level", level);
		MessageContent.putContentValuesNotNull(values, "_logo", logo);
		values.put("_start_time", startTime);
		values.put("_end_time", endTime);
		values.put("_attribute", attribute);
		values.put("_praise_count", praiseCount);
		return values;
	}

	@Override
	public boolean parserElement(ActivityNewInfo info) {
		if (info == null) {
			return false;
		}
		id = ConvertUtil.stringToLong(info.getId());
		flag = info.flag;
		groupId = ConvertUtil.stringToLong(info.groupId);
		name = info.name;
		typeName = info.typeName;
		praiseCount = info.praiseCount;
		type = info.type;
		template = info.template;
		level = info.level;
		logo = info.logo;
		startTime = info.startTime;
		endTime = info.endTime;
		attribute = info.attribute;
		return true;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		int index;
		if ((index = cursor.getColumnIndex("_id")) != -1) {
			id = cursor.getLong(index);
		}
		if ((index = cursor.getColumnIndex("_flag")) != -1) {
			flag = cursor.getInt(index);
		}
		if ((index = cursor.getColumnIndex("_group_id")) != -1) {
			groupId = cursor.getLong(index);
		}
		if ((index = cursor.getColumnIndex("_name")) != -1) {
			name = cursor.getString(index);
		}
		if ((index = cursor.getColumnIndex("_type")) != -1) {
			type = cursor.getInt(index);
		}
		if ((index = cursor.getColumnIndex("_type_name")) != -1) {
			typeName = cursor.getString(index);
		}
		if ((index = cursor.getColumnIndex("_template")) != -1) {
			template = cursor.getInt(index);
		}
		if ((index = cursor.getColumnIndex("_level")) != -1) {
			level = cursor.getInt(index);
		}
		if ((index = cursor.getColumnIndex("_logo")) != -1) {
			logo = cursor.getString(index);
		}
		if ((index = cursor.getColumnIndex("_start_time")) != -1) {
			startTime = cursor.getLong(index);
		}
		if ((index = cursor.getColumnIndex("_end_time")) != -1) {
			endTime = cursor.getLong(index);
		}
		if ((index = cursor.getColumnIndex("_attribute")) != -1) {
			attribute = cursor.getLong(index);
		}
		if ((index = cursor.getColumnIndex("_praise_count")) != -1) {
			praiseCount = cursor.getInt(index);
		}
	}
}
