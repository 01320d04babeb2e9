/*
 * Loads, fetches and clears universe data for string-keyed server entities, addressed by cursor
 * and command, with a cache key, id position and CacheStore for storage. loadUniverseDataPage
 * takes the same arguments as loadUniverseData plus a loochaUserId. None of these methods declares
 * checked exceptions. The save and saveData defaults both pass every argument unchanged to
 * loadUniverseData, never to the page variant.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.model.server.ServerEntity;

public interface UniverseDataProcessor extends BaseProcessor {
    public <DATA extends ServerEntity<String>> void loadUniverseData(
            UniverseDataCollection<DATA> entities, String cursor, String cmd, String userId, String cacheKey, int idPosition, CacheStore cacheStore);

    public <DATA extends ServerEntity<String>> void loadUniverseDataPage(
            UniverseDataCollection<DATA> entities, String cursor, String cmd, String userId, String cacheKey, int idPosition, CacheStore cacheStore, String loochaUserId);

    /**
     * Returns a single DATA value instead of filling a collection; the Class argument fixes its
     * type.
     */
    public <DATA extends ServerEntity<String>> DATA fetchUniverseData(String clz, String cursor, String cmd, Class<DATA> isCache, String key);

    public void clearUniverseData(String measure, String cursor, String cmd);

    // Callers save a collection under these names too.

    default <DATA extends ServerEntity<String>> void save(UniverseDataCollection<DATA> entities, String cursor, String cmd,
            String userId, String cacheKey, int idPosition, CacheStore cacheStore) {
        loadUniverseData(entities, cursor, cmd, userId, cacheKey, idPosition, cacheStore);
    }

    default <DATA extends ServerEntity<String>> void saveData(UniverseDataCollection<DATA> entities, String cursor, String cmd,
            String userId, String cacheKey, int idPosition, CacheStore cacheStore) {
        loadUniverseData(entities, cursor, cmd, userId, cacheKey, idPosition, cacheStore);
    }
}
