package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheElement;

/**
 * Local store of the comments and messages the user sends: a row is written before the server
 * has it, and rewritten under the server's id once the send finished.
 */
public interface CommentCacheProcessor extends CacheElementProcessor {

    /**
     * Rewrites the stored row of this element under the given id.
     */
    default void updateMessage(CacheElement element, String id) {
        updateElement(element, id);
    }

    // Callers store and rewrite the rows under these names too.

    default void insert(CacheElement element) {
        insertElement(element);
    }

    default void update(CacheElement element, String id) {
        updateMessage(element, id);
    }

    default void insertComment(CacheElement element) {
        insertElement(element);
    }

    default void updateComment(CacheElement element, String id) {
        updateMessage(element, id);
    }
}
