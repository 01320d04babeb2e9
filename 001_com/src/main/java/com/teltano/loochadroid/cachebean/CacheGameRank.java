/*
 * Maps a game ranking entry to and from a database row and keeps the ranked user's columns in a
 * nested CacheUserEntity. parserElement copies server fields into the public fields.
 * fillContentValues runs it and then writes the user's columns and the rank columns into one
 * ContentValues. fromCursor rebuilds both parts from one row.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.GameRank;
import com.teltano.loochadroid.model.server.campus.GameUserEntity;

public class CacheGameRank implements CacheElement<GameRank> {
	public String type;
	public int score;
	public String school;
	public int gender;
	public String birthday;
	public long updateTime;
	public CacheUserEntity<GameUserEntity> userEntity;

	@Override
	public ContentValues fillContentValues(ContentValues values, GameRank element) {
		// Callers may pass null and use the returned object.
		if (values == null){
			values = new ContentValues();
		}
		// Fields are overwritten from element before writing. If element is null, they keep their
		// current values and those values are written.
		parserElement(element);
		if (userEntity != null) {
			userEntity.fillContentValues(values, null);
		}
		MessageContent.putContentValuesNotNull(values, "_type", type);
		MessageContent.putContentValuesNotNull(values, "_score", score);
		MessageContent.putContentValuesNotNull(values, "_school", school);
		MessageContent.putContentValuesNotNull(values, "_gender", gender);
		MessageContent.putContentValuesNotNull(values, "_birthday", birthday);
		// The update time is written as decimal text and read back with getLong in fromCursor.
		MessageContent.putContentValuesNotNull(values, "_update_time", String.valueOf(updateTime));
		return values;
	}

	@Override
	public boolean parserElement(GameRank element) {
		if (element != null) {
			// A fresh user entity on every call means no user data is carried over from an earlier
			// element.
			userEntity = new CacheUserEntity<>();
			userEntity.parserElement(element.entity);

			if(element.user_id!=null){
				try {
					userEntity.id = Long.parseLong(element.user_id);
				}catch (Exception e){}
			}
			this.updateTime = element.update_time;
			this.type = element.type;
			// A score of "12" gives 12, while an empty or non-numeric score such as "12a" keeps
			// the previous value.
			if (!TextUtils.isEmpty(element.score)) {
				try {
					this.score = Integer.parseInt(element.score);
				} catch (Exception e) {
				}
			}
			// School, gender and birthday come only from the entity; without an entity they keep
			// their previous values.
			if (element.entity != null) {
				this.school = element.entity.school_name;
				if (!TextUtils.isEmpty(element.entity.gender)) {
					try {
						this.gender = Integer.parseInt(element.entity.gender);
					} catch (Exception e) {
					}
				}
				this.birthday = element.entity.birthday;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void fromCursor(Cursor cursor) {
		// The cursor must be non-null. The user entity reads its columns from the same row before
		// the rank columns are read.
		userEntity = new CacheUserEntity<>();
		userEntity.fromCursor(cursor);

		int type_index = cursor.getColumnIndex("_type");
		if (type_index != -1) {
			this.type = cursor.getString(type_index);
		}

		int score_index = cursor.getColumnIndex("_score");
		if (score_index != -1) {
			this.score = cursor.getInt(score_index);
		}

		int school_index = cursor.getColumnIndex("_school");
		if (school_index != -1) {
			this.school = cursor.getString(school_index);
		}

		int gender_index = cursor.getColumnIndex("_gender");
		if (gender_index != -1) {
			this.gender = cursor.getInt(gender_index);
		}

		int birthday_index = cursor.getColumnIndex("_birthday");
		if (birthday_index != -1) {
			this.birthday = cursor.getString(birthday_index);
		}


		int updateTime_index = cursor.getColumnIndex("_update_time");
		if (updateTime_index != -1) {
			this.updateTime = cursor.getLong(updateTime_index);
		}

	}
}
