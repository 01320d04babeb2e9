package com.teltano.loochadroid.http.download;

import java.io.File;

/**
 * A download listener for a file: it hands the download's events to the three onDownload hooks.
 */
public abstract class DownloadCallback implements DownloadListener2<File> {

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void onStart(String key) {
    }

    @Override
    public void onProgress(String key, int progress) {
        onDownloadProgress(key, progress);
    }

    @Override
    public void onComplete(String key, File result) {
        onDownloadComplete(key, result);
    }

    @Override
    public void onError(String key, Exception e) {
        onDownloadFailed(key, e);
    }

    public abstract void onDownloadComplete(String url, File file);

    public void onDownloadFailed(String url, Exception e) {
    }

    public void onDownloadProgress(String url, int progress) {
    }
}
