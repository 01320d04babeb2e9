/*
 * Records which area a space message belongs to as an id, an integer area code and an owner, and
 * carries a CacheSpaceMessage for the message itself. isSpaceArea maps a message type and sub type
 * to an area code, and only three of the AREA_ codes can come from it.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.SpaceMessage;

public class CacheSpaceArea implements CacheElement<SpaceMessage>{
	private static final long serialVersionUID = 6184949568796508812L;
	public static final int AREA_NONE = -1;
	public static final int AREA_CHALLENGE = 1;
	public static final int AREA_DOUBLE = 2;
	public static final int AREA_SPACE_RANK = 3;
	public static final int AREA_DOUBLE_RANK = 4;
	public static final int AREA_GROUP_MESSAGE = 5;
	public static final int AREA_COLLEGE = 7;
	public static final int AREA_ACTIVITY_COMMENT = 8;
	public String id;
	public int area;
	public String owner;
	/**
	 * fillContentValues never writes this object; only fromCursor fills it.
	 */
	public CacheSpaceMessage cacheSpace = new CacheSpaceMessage();
	

	@Override
	public ContentValues fillContentValues(ContentValues contentValues,SpaceMessage e) {
		if(null == contentValues){
			contentValues = new ContentValues();
		}
		parserElement(e);
		MessageContent.putContentValuesNotNull(contentValues, "_id", id);
		MessageContent.putContentValuesNotNull(contentValues, "_area", area);
		MessageContent.putContentValuesNotNull(contentValues, "_owner", owner);
		return contentValues;
	}

	@Override
	public boolean parserElement(SpaceMessage e) {
		boolean result = false;
		if(null != e){
			if(null != e.getId()){
				this.id = e.getId(); 
			}
			// An area of 0 counts as unset, so it never overwrites an area already held.
			if(e.area != 0){
				this.area = e.area;
			}
			if(null != e.owner){
				this.owner = e.owner;
			}
			result = true;
		}
		return result;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		if(null != cursor){
			int index = -1;
			if ((index = cursor.getColumnIndex("_id")) != -1) {
				this.id = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_area")) != -1) {
				this.area = cursor.getInt(index);
			}
			if ((index = cursor.getColumnIndex("_owner")) != -1) {
				this.owner = cursor.getString(index);
			}
			// The same cursor is passed on, so one row holding both area and message columns fills
			// both objects.
			cacheSpace.fromCursor(cursor);
		}
	}
	
	/**
	 * Returns AREA_NONE for any pair not listed: for example, (4, 1706) gives
	 * AREA_ACTIVITY_COMMENT, (4, 0) gives AREA_COLLEGE and (5, 0) gives AREA_NONE.
	 */
	public static int isSpaceArea(int type,int subType){
		int result = AREA_NONE;
		switch(type){
		case 5:
			if(subType == 2004){
				result = AREA_GROUP_MESSAGE;
			}
			break;
		case 4:
			if(subType == 0){
				result = AREA_COLLEGE;
			}else if(subType == 1706){
				result = AREA_ACTIVITY_COMMENT;
			}
			break;
		}
		return result;
	}
}
