package com.teltano.loochadroid.http.download;

/**
 * Follows the download of one file, named by its key (the url or file id it was asked for).
 */
public interface DownloadListener2<T> {

    /**
     * @return the key of the download this listener follows
     */
    String getKey();

    void onStart(String key);

    /**
     * @param progress the part downloaded, in percent
     */
    void onProgress(String key, int progress);

    void onComplete(String key, T result);

    void onError(String key, Exception e);
}
