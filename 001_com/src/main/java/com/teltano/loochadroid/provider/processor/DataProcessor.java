package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;

/**
 * Loads query results from a URL in pages, and saves, caches, looks up and deletes entities. The
 * methods that take a SQLiteDatabase write through the handle the caller passes.
 */
public interface DataProcessor<E extends ServerEntity> extends JsonProcessor {

	<S extends E, F extends QueryCollection<S>> void loadQuery(F t, String url, int pagesize, CacheStore store, String toString,
			Class<? extends BaseProcessor> clazz);

	void saveEntity(E t);

	void saveWithDb(E t, SQLiteDatabase writeableDB) throws Exception;

	void cacheElement(CacheElement elem, String tableName);

	void removeByKey(String key);

	boolean exists(String key);

	boolean hasData();

	void deleteById(int id);

	void deleteByLocalId(long localId);

	void deleteEntity(E e);

	void deleteWhere(String where, String[] params);

	void clearAll();

	int deleteByOwner(String url, SQLiteDatabase writeableDB) throws Exception;

	void updateStatus(E e, int status);
}
