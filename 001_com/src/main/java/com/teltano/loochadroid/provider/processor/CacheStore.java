package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

/**
 * Keeps one (after, before) paging pair per key. Implementations say through getStoreType whether
 * the pairs live in memory (Cache) or in the DB; save writes through the db handed in and may
 * ignore it.
 */
public interface CacheStore {
	void save(SQLiteDatabase db, String key, String after, String before);

	Pair<String, String> getAfterAndBefore(String key);

	StoreType getStoreType();

	// Callers read and write the same pair under these names too.

	default Pair<String, String> get(String key) {
		return getAfterAndBefore(key);
	}

	default Pair<String, String> getPair(String key) {
		return getAfterAndBefore(key);
	}

	default Pair<String, String> getRange(String key) {
		return getAfterAndBefore(key);
	}

	default Pair<String, String> getIndex(String key) {
		return getAfterAndBefore(key);
	}

	default Pair<String, String> getSyncIndex(String key) {
		return getAfterAndBefore(key);
	}

	default Pair<String, String> getPageInfo(String key) {
		return getAfterAndBefore(key);
	}

	default void put(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void saveRange(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void saveIndex(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void saveSyncIndex(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void saveAfterAndBefore(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void putSyncTime(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void savePageInfo(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default void saveSyncRange(SQLiteDatabase db, String key, String after, String before) {
		save(db, key, after, before);
	}

	default StoreType getLocation() {
		return getStoreType();
	}
}
