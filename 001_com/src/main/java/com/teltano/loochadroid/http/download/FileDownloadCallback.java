package com.teltano.loochadroid.http.download;

import java.io.File;

/**
 * A download listener that gets the downloaded file through onDownloaded and a failure through
 * onDownloadFailed; getUrl names the url it waits for.
 */
public class FileDownloadCallback<T extends File> implements DownloadListener2 {

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(String url, File file) {
        onDownloaded(url, (T) file);
    }

    /**
     * @return true when the file was taken
     */
    public boolean onDownloaded(String url, T file) {
        return false;
    }

    public String getUrl() {
        return null;
    }
}
