/*
 * Cache file contract: add a record, returning an int; set its file path; and write string
 * content, which may throw any Exception.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.CacheFile;

public interface CacheFileProcessor extends BaseProcessor {
    public int addCacheFile(CacheFile cacheFile);

    public void setCacheFilePath(CacheFile cacheFile, String filePath);

    public void writeCacheFile(CacheFile cacheFile, String content) throws Exception;
}
