package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

/**
 * Implementations say through getLocation whether values go to the Cache or the DB.
 */
public interface CacheStore {
	public static enum CacheType {
		Cache, DB
	}

	void storeValue(SQLiteDatabase db, String tableName, String key, String value);

	Pair<String, String> splitKey(String key);

	CacheType getLocation();
}
