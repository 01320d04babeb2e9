/*
 * Caches a sub-classify record: fillContentValues copies a server SubClassify into this object's
 * fields and then into a ContentValues row, and fromCursor reads the same six columns back.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.SubClassify;

public class CacheSubClassify implements CacheElement<SubClassify> {

	@Override
	public ContentValues fillContentValues(ContentValues values, SubClassify baseElement) {
		if (values == null) {
			values = new ContentValues();
		}
		// The fields are refreshed from baseElement before being written; a null element leaves
		// the previous field values, and those are what get written.
		parserElement(baseElement);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_classify_id", classifyId);
		MessageContent.putContentValuesNotNull(values, "_icon", icon);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_url", url);
		MessageContent.putContentValuesNotNull(values, "_desc", desc);
		return values;
	}

	@Override
	public boolean parserElement(SubClassify element) {
		boolean result = false;
		if (element != null) {
			result = true;
			id = element.getId();
			classifyId = element.classifyId;
			name = element.name;
			url = element.url;
			icon = element.icon;
			desc = element.desc;
		}
		return result;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			// A column missing from the cursor leaves its field unchanged.
			int pos = cursor.getColumnIndex("_id");
			if (pos != -1) {
				this.id = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex("_classify_id");
			if (pos != -1) {
				this.classifyId = cursor.getLong(pos);
			}
			pos = cursor.getColumnIndex("_icon");
			if (pos != -1) {
				this.icon = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex("_name");
			if (pos != -1) {
				this.name = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex("_url");
			if (pos != -1) {
				this.url = cursor.getString(pos);
			}
			pos = cursor.getColumnIndex("_desc");
			if (pos != -1) {
				this.desc = cursor.getString(pos);
			}
		}
	}

	public String id;
	public Long classifyId;
	public String name;
	public String url;
	public String icon;
	public String desc;
}
