/*
 * Keeps up to 30 key-to-pair entries in memory, evicting the least recently used, as a CacheStore
 * of type Cache. save ignores the database and stores value and extValue as a pair, and
 * getAfterAndBefore reads that pair back.
 */
package com.teltano.loochadroid.utils;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.StoreType;

public class StringPairCache implements CacheStore {


    private LruCache<String, Pair<String, String>> cache;

    public StringPairCache() {
        cache = new LruCache<String, Pair<String, String>>(30);
    }

    @Override
    public Pair<String, String> getAfterAndBefore(String key) {
        // A miss returns a pair of two nulls, never null itself.
        Pair<String, String> pair = cache.get(key);
        if (pair == null) {
            pair = new Pair<String, String>(null, null);
        }
        return pair;
    }

    @Override
    public void save(SQLiteDatabase db, String key, String value, String extValue) {
        putPair(key, value, extValue);
    }

    public void putPair(String key, String value, String extValue) {
        Pair<String, String> p = new Pair<String, String>(value, extValue);
        cache.put(key, p);
    }


    @Override
    public StoreType getStoreType() {
        return StoreType.Cache;
    }
}
