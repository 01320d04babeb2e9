package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.util.List;

/**
 * Saves, looks up and deletes the entities of one table, and saves query results page by page
 * (enqueueQuery keeps the page range in the given CacheStore). The methods that take a
 * SQLiteDatabase write through the handle the caller passes; the others run on the database
 * thread.
 */
public interface DataProcessor<E extends ServerEntity> extends JsonProcessor {

	/**
	 * Installs the campus processors that read the pushed messages by their type, as the college
	 * main screen starts.
	 */
	static void init() {
		if (!(ProcessorFactory2.getInstance() instanceof CampusProcessorFactory)) {
			ProcessorFactory2.setInstance(new CampusProcessorFactory());
		}
	}

	<S extends E, F extends QueryCollection<S>> void enqueueQuery(F response, String key, int originalAction, CacheStore cachedStore,
			String cachedKey, Class<? extends BaseProcessor> postAction);

	void putEntity(E entity);

	void saveEntity(E entity, int priority);

	void removeEntity(E entity);

	void saveEntities(List<E> entities, SQLiteDatabase db) throws Exception;

	boolean exists2(String id);

	int deleteById(String id, SQLiteDatabase db) throws Exception;

	void deleteByIdAsync(String id);

	void deleteWhere(String where, String[] params);

	void updateElement(CacheElement element, String id);

	void purgeOlderThan(long time);

	void throttle(int type);

	/**
	 * Starts a sync of the table from the server; type is the sync job sent along.
	 */
	default void syncData(int type) {
		throttle(type);
	}

	void onRefresh();

	/**
	 * Tells the table's observers that its rows changed; true when someone was told.
	 */
	boolean notifyDataChanged();

	default boolean notifyChanged() {
		return notifyDataChanged();
	}
}
