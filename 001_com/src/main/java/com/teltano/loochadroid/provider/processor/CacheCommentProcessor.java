/*
 * Comment data processor that also handles cache elements and saves one CacheComment record at a
 * time.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.model.server.Comment;

public interface CacheCommentProcessor<E extends Comment> extends DataProcessor<E>, CacheElementProcessor {

    public void saveCacheComment(CacheComment cacheComment);

}
