/*
 * Caches one small category across the server model SmallClassify, database columns and a tag
 * interface. parserElement merges non-null server values into nullable fields; fillContentValues
 * parses and then writes those fields to ContentValues. fromCursor restores them from a row, using
 * fromCursorPre first for type, name, template and subscribe. As an ITag it gives its name as the
 * tag name, returns no tag id and is never selected.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.ITag;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * 小分类
 */
public class CacheSmallClassify implements CacheElement<SmallClassify>,ITag {

	/**
	 * Fields are boxed so that null marks a value never received; the getters unwrap them through
	 * ConvertUtil.
	 */
	public Long id;
	public Integer type;
	public Long objectId;
	public String name;
	public Integer template;
	public String icon;
	public String background;
	public Long activity_id;
	public String des;
	public Integer subcribe;
	public Long scount;// 粉丝数
	public Long mcount;
	public String mids;
	public Long large_classify_id;//大分类id
	public Long vCount;//小分类浏览量
	public Integer hot;//小分类热度
	public Integer announceId;
	public Integer server_order;//后台配置顺序
	public Integer user_order;//自定义顺序
	public Integer master;//是否为大V（1是，0否）
	public String announceMessage;
    public String new_smallClassify;

	@Override
	public boolean parserElement(SmallClassify element) {
		if(element!=null){
			if(element.getId() != null){
				// The server sends the id as a string, which is converted to a long here.
				id = ConvertUtil.stringToLong(element.getId());
			}
			if (element.type != null){
				type = element.type;
			}
			if(element.objectId != null){
				objectId = element.objectId;
			}
			if (element.name != null){
				name = element.name;
			}
			if (element.template != null){
				template = element.template;
			}
			if (element.icon != null){
				icon = element.icon;
			}
			if (element.backGround != null){
				background = element.backGround;
			}
			if (element.activityId != null){
				activity_id = element.activityId;
			}
			if (element.describe != null){
				des = element.describe;
			}
			if (element.subscribe != null){
				subcribe = element.subscribe;
			}
			if (element.sCount != null){
				scount = element.sCount;
			}
			if (element.mCount != null){
				mcount = element.mCount;
			}
			if (element.mIds != null){
				mids = element.mIds;
			}
			if (element.largeClassifyId != null){
				large_classify_id = element.largeClassifyId;
			}
			if(element.vCount!=null){
				vCount = element.vCount;
			}
			if(element.hot!=null){
				hot = element.hot;
			}
			if(element.announceId!=null){
				announceId = element.announceId;
			}
			if(element.order!=null){
				server_order = element.order;
			}
			
			// A freshly parsed item has no custom order, so fillContentValues leaves the
			// _user_order column out.
			user_order = 0;
			master = element.master;
			
			if(element.announceMessage!=null){
				announceMessage = element.announceMessage;
			}
			if (element.new_smallClassify != null){
			    new_smallClassify = element.new_smallClassify;
			}
		}
		return false;
	}

	@Override
	public ContentValues fillContentValues(ContentValues values,
			SmallClassify element){
		if(values==null){
			values=new ContentValues();
		}
		parserElement(element);
		MessageContent.putContentValuesNotNull(values, "_id", id);
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_object_id", objectId);
		MessageContent.putContentValuesNotNull(values, "_name", name);
		MessageContent.putContentValuesNotNull(values, "_template", template);
		MessageContent.putContentValuesNotNull(values, "_icon", icon);
		MessageContent.putContentValuesNotNull(values, "_background", background);
		MessageContent.putContentValuesNotNull(values, "_activity_id", activity_id);
		MessageContent.putContentValuesNotNull(values, "_des", des);
		MessageContent.putContentValuesNotNull(values, "_subscribe", subcribe);
		MessageContent.putContentValuesNotNull(values, "_scount", scount);
		MessageContent.putContentValuesNotNull(values, "_mcount", mcount);
		MessageContent.putContentValuesNotNull(values, "_mids", mids);
		MessageContent.putContentValuesNotNull(values, "_large_classify_id", large_classify_id);
		// vCount is stored under _view_count_long, the same column fromCursor reads it back from.
		MessageContent.putContentValuesNotNull(values, "_view_count_long", vCount);
		MessageContent.putContentValuesNotNull(values, "_hot", hot);
		MessageContent.putContentValuesNotNull(values, "_server_order", server_order);
		// Written only when above 0. After a non-null element user_order is always 0, so the
		// column is skipped. It is written only when element is null and a value above 0 is
		// already held, for example 2 loaded by fromCursor.
		if(user_order!=null && user_order>0)
			MessageContent.putContentValuesNotNull(values, "_user_order", user_order);
		MessageContent.putContentValuesNotNull(values, "_announce", announceId);
		MessageContent.putContentValuesNotNull(values, "_announce_message", announceMessage);
		MessageContent.putContentValuesNotNull(values, "_master", master);
        MessageContent.putContentValuesNotNull(values, "_new_smallclassify", new_smallClassify);
		return values;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if (cursor != null) {
			fromCursorPre(cursor);
			int columnIndex = cursor.getColumnIndex("_id");
			if (columnIndex != -1){
				id = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_object_id");
			if (columnIndex != -1){
				objectId = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_icon");
			if (columnIndex != -1){
				icon = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_background");
			if (columnIndex != -1){
				background = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_activity_id");
			if (columnIndex != -1){
				activity_id = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_des");
			if (columnIndex != -1){
				des = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_scount");
			if (columnIndex != -1){
				scount = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_mcount");
			if (columnIndex != -1){
				mcount = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_mids");
			if (columnIndex != -1){
				mids = cursor.getString(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_large_classify_id");
			if (columnIndex != -1){
				large_classify_id = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_view_count_long");
			if (columnIndex != -1){
				vCount = cursor.getLong(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_hot");
			if (columnIndex != -1){
				hot = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_announce");
			if (columnIndex != -1){
				announceId = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_server_order");
			if (columnIndex != -1){
				server_order = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_user_order");
			if (columnIndex != -1){
				user_order = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_master");
			if (columnIndex != -1){
				master = cursor.getInt(columnIndex);
			}
			columnIndex = cursor.getColumnIndex("_announce_message");
			if (columnIndex != -1){
				announceMessage = cursor.getString(columnIndex);
			}
            columnIndex = cursor.getColumnIndex("_new_smallclassify");
            if(columnIndex!=-1){
                new_smallClassify = cursor.getString(columnIndex);
            }
			
		}
	}

	/**
	 * Loads only type, name, template and subscribe. Unlike fromCursor it does not check for a
	 * null cursor, so callers must pass a real one.
	 */
	public void fromCursorPre(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex("_type");
		if (columnIndex != -1){
			type = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("_name");
		if (columnIndex != -1){
			name = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("_template");
		if (columnIndex != -1){
			template = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("_subscribe");
		if (columnIndex != -1){
			subcribe = cursor.getInt(columnIndex);
		}
	}

	public long getId() {
		return ConvertUtil.returnLong(id);
	}

	public int getType() {
		return ConvertUtil.returnInt(type);
	}

	public String getName() {
		return name;
	}

	/**
	 * Wraps the long from ConvertUtil.returnLong of activity_id back into a Long.
	 */
	public Long getActivityId() {
		return ConvertUtil.returnLong(activity_id);
	}

	public int getTemplate() {
		return ConvertUtil.returnInt(template);
	}

	@Override
	public String getTagId() {
		return null;
	}

	@Override
	public String getTagName() {
		return name;
	}

	@Override
	public boolean isSelected() {
		return false;
	}
}
