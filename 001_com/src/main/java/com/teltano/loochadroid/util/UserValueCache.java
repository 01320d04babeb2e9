/*
 * Process-wide in-memory map of string values, keyed as type + "_" + userId; for example, type "t"
 * and user "42" give "t_42". Writing an empty or null value removes the entry, and every write
 * calls notifyChange on the conversation processor. loadFromDatabase fills the map from rows of
 * the _universe_data table.
 */
package com.teltano.loochadroid.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.processor.chat.ConversationProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserValueCache {
	private static UserValueCache instance;
	private Map<String, String> cache = new HashMap<String, String>();

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized UserValueCache getInstance() {
		if (instance == null) {
			instance = new UserValueCache();
		}
		return instance;
	}

	public void put(String type, String userId, String value) {
		putScoped(type, userId, value,true);
	}

	public void putScoped(String type, String userId, String value, boolean isNotify) {
		String key = type + "_" + userId;
		putOrRemove(key, value, isNotify);
	}

	public void putOrRemove(String key, String value, boolean isNotify) {
		// An empty or null value removes the key instead of storing it.
		if (TextUtils.isEmpty(value)) {
			removeByKey(key);
		} else {
			cache.put(key, value);
		}
		ProcessorFactory.getProcessor(ConversationProcessor.class).notifyChange();
	}

	public String get(String type, String userId) {
		String key = type + "_" + userId;
		return getByKey(key);
	}

	private String getByKey(String key) {
		return cache.get(key);
	}

	private void removeByKey(String key) {
		cache.remove(key);
	}

	public void loadFromDatabase(Class<? extends EditMsg> cls, String type) {
		SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
		StringBuffer selection = new StringBuffer();
		List<String> selectionArgs = new ArrayList<String>();
		// With a class given, only rows whose _type equals its name are read; with null, the
		// selection is empty and every row is read.
		if (cls != null) {
			selection.append("_type").append("=? ");
			selectionArgs.add(cls.getName());
		}
		Cursor cursor = database.query("_universe_data", null, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String userid = cursor.getString(cursor.getColumnIndex("_user_id"));
					try {
						CacheUniverseData<EditMsg> scache = new CacheUniverseData<EditMsg>();
						// Each row is parsed as EditMsg whatever cls is, and its message is stored
						// under the given type and the row's _user_id.
						scache.fromCursor(cursor, EditMsg.class);
						if (scache.data != null) {
							getInstance().putScoped(type, userid, scache.data.message ,false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				// One more change notification is sent after loading, whenever a cursor was
				// obtained, before the cursor is closed.
				ProcessorFactory.getProcessor(ConversationProcessor.class).notifyChange();
				cursor.close();
			}
		}
	}
	/**
	 * Private so that instances come only from getInstance.
	 */
	private UserValueCache() {
	}
}
