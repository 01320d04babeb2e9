package com.teltano.loochadroid.cachebean;

import android.database.Cursor;

import com.teltano.json.ProtobufUtils;

/**
 * One row of _universe_data read back into the entity it holds.
 */
public class CacheUniverseData<T> {

	public T data;

	/**
	 * Decodes the row's _data as clazz; false when the row has no data or it can't be read.
	 */
	public boolean fromCursor(Cursor cursor, Class<T> clazz) {
		data = null;
		int index = cursor == null ? -1 : cursor.getColumnIndex("_data");
		if (index == -1) {
			return false;
		}
		byte[] bytes = cursor.getBlob(index);
		if (bytes == null) {
			return false;
		}
		try {
			data = ProtobufUtils.fromBytes(bytes, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data != null;
	}
}
