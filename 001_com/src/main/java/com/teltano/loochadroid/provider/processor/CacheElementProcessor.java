/*
 * Declares how a CacheElement is stored: inserted once, or updated with a times string.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheElement;

public interface CacheElementProcessor extends BaseProcessor {

    void insertElement(CacheElement element);

    void updateElement(CacheElement element, String times);
}
