/*
 * Declares the bonus message cache. Implementers store a Myspace or a PMessages under a
 * caller-chosen cache key, delete by key and clear everything, and the default methods only
 * forward to those four. So reset and refresh both clear the whole cache, and deleteMessage passes
 * its id on as a cache key.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.PMessages;

public interface BonusMessageProcessor extends BaseProcessor {

    void cacheMyspace(String cache_key, Myspace myspace);

    void cacheMessages(String cache_key, PMessages messages);

    void deleteMessages(String cache_key);

    void clearCache();

    // Callers refresh, save and delete under these names too.

    default void reset() {
        clearCache();
    }

    default void refresh() {
        clearCache();
    }

    default void deleteMessage(String id) {
        deleteMessages(id);
    }

    default void saveBonusMessages(String cache_key, PMessages messages) {
        cacheMessages(cache_key, messages);
    }

    default void processSpace(String cache_key, Myspace myspace) {
        cacheMyspace(cache_key, myspace);
    }
}
