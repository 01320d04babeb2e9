package com.teltano.loochadroid.provider.processor;

/**
 * Where a CacheStore keeps its paging pairs: in memory (Cache) or in the _sync_times table (DB).
 */
public enum StoreType {
    Cache, DB
}
