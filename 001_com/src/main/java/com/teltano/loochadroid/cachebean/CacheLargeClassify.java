/*
 * Holds one large classify entry, an id and a name, and moves it between a server LargeClassify,
 * ContentValues and Cursor rows through the "_id" and "_name" columns; the name also serves
 * ClassifyNameProvider. fillContentValues parses the element into this object first, so it
 * overwrites the object's fields.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.campuscloud.appui.ActCampusSubcribe.ClassifyNameProvider;
import com.teltano.loochadroid.model.server.campus.LargeClassify;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class CacheLargeClassify implements CacheElement<LargeClassify>,ClassifyNameProvider {

	@Override
	public ContentValues fillContentValues(ContentValues map, LargeClassify data) {
		if(map == null){
			map = new ContentValues();
		}
		// Null element fields leave earlier values in place, so a reused instance can write old
		// values.
		this.parserElement(data);

		MessageContent.putContentValuesNotNull(map,"_id",this.id);
		MessageContent.putContentValuesNotNull(map, "_name", this.name);
		return map;
	}

	/**从后台获取到的数据中获取需要的值
	 * @param element
     */
	@Override
	public  boolean parserElement(LargeClassify element){
		if (element != null) {
			if(element.getId()!=null){
				// The string id is turned into a Long by ConvertUtil.stringToLong.
				this.id = ConvertUtil.stringToLong(element.getId());
			}
			if(element.name!=null){
				this.name = element.name;
			}
			return true;
		}
		return false;

	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(cursor!=null){
			int columnIndex = cursor.getColumnIndex("_id");
			// A missing column skips its field and leaves the current value.
			if(columnIndex!=-1){
				this.id = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_name");
			if (columnIndex!=-1){
				this.name = cursor.getString(columnIndex);
			}

		}
	}

	/**
	 * Boxed, so it stays null until parsed or read from a row.
	 */
	public Long id;
	public String name;

	public Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public List<CacheSmallClassify> getSmallClassify() {
		return null;
	}

}
