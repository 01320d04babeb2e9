package com.teltano.loochadroid.http.download;

import java.io.File;

/**
 * Follows the download of one file. The downloaders report onProgress, onComplete and onError;
 * by default these pass on to the onDownload hooks, so a listener implements either set.
 */
public interface DownloadListener2 {

    /**
     * @return the key of the download this listener follows, or null for any
     */
    default String getKey() {
        return null;
    }

    default void onStart(String url) {
    }

    /**
     * @param progress the part downloaded, in percent
     */
    default void onProgress(String url, int progress) {
        onDownloadProgress(url, progress);
    }

    default void onComplete(String url, File file) {
        onDownloadComplete(url, file);
    }

    default void onError(String url, Exception e) {
        onDownloadFailed(url, e);
    }

    default void onDownloadComplete(String url, File file) {
    }

    default void onDownloadFailed(String url, Exception e) {
    }

    default void onDownloadProgress(String url, int progress) {
    }
}
