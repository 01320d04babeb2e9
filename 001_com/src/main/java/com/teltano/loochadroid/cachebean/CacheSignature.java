/*
 * Extends the CacheSpaceBase columns of a space message with profile text fields: level, honorary
 * title, school name, gender, birthday and constellation. These are filled by the parserMsgInfo
 * override from a map keyed by integers, or from a cursor, and fillContentValues writes them after
 * the base columns.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.SpaceMessage;

import java.util.Map;

public class CacheSignature extends CacheSpaceBase<SpaceMessage,MessageContent>{

	private static final long serialVersionUID = -2094177358340760495L;
	public String level;
	public String honorary;
	public String schoolName;
	public String sex;
	public String birthday;
	public String constellation;
	/**
	 * Fixes type 0 and sub type 1000, the same pair that isCommonType tests for.
	 */
	public CacheSignature(){
		super(0,1000);
	}
	
	public static boolean isCommonType(int type,int sub_type){
		boolean result = false;
		if(type == 0 && 1000 == sub_type){
			result = true;
		}
		return result;
	}
	
	@Override
	public MessageContent newMessageContent() {
		// Message content for this type is built with thumbnail size info and double thumbs both
		// turned off.
		return new MessageContent(false).setNeedThumbSizeInfo(false).setKeepDoubleThumb(false);
	}
	
	@Override
	public boolean isSpecialSubject() {
		return true;
	}
	
	@Override
	public ContentValues fillContentValues(ContentValues contentValues,SpaceMessage e) {
		contentValues = super.fillContentValues(contentValues,e);
		MessageContent.putContentValuesNotNull(contentValues, "_level", level);
		MessageContent.putContentValuesNotNull(contentValues, "_honorary", honorary);
		// Column names differ from field names here: schoolName goes to "_schoolname" and sex to
		// "_gender".
		MessageContent.putContentValuesNotNull(contentValues, "_schoolname", schoolName);
		MessageContent.putContentValuesNotNull(contentValues, "_gender", sex);
		MessageContent.putContentValuesNotNull(contentValues, "_birthday", birthday);
		MessageContent.putContentValuesNotNull(contentValues, "_constellation", constellation);
		return contentValues;
	}
	
	/**
	 * A null or empty map changes nothing; otherwise each field is looked up under its own integer
	 * key, with the field's current value passed along to getValueFromMap.
	 */
	@Override
	protected void parserMsgInfo(Map<Integer, String>  msgInfo){
		if(null != msgInfo && !msgInfo.isEmpty()){
			level = getValueFromMap(msgInfo, 9, level);
			honorary = getValueFromMap(msgInfo, 10, honorary);
			schoolName = getValueFromMap(msgInfo, 53, schoolName);
			sex = getValueFromMap(msgInfo, 51, sex);
			birthday = getValueFromMap(msgInfo, 50, birthday);
			constellation = getValueFromMap(msgInfo, 54, constellation);
		}
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		if(null != cursor){
			// The base fields are read only for a non-null cursor, inside the same check as the
			// profile columns.
			super.fromCursor(cursor);
			int index = -1;
			if ((index = cursor.getColumnIndex("_level")) != -1) {
				level = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_honorary")) != -1) {
				honorary = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_schoolname")) != -1) {
				schoolName = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_gender")) != -1) {
				sex = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_birthday")) != -1) {
				birthday = cursor.getString(index);
			}
			if ((index = cursor.getColumnIndex("_constellation")) != -1) {
				constellation = cursor.getString(index);
			}
		}
	}

}
