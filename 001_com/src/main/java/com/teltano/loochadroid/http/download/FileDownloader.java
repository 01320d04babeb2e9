package com.teltano.loochadroid.http.download;

import android.net.Uri;

import java.io.File;

/**
 * Gives a player the address to play a remote file from: the cached copy once the file is in
 * the cache, or else the url itself while DownloadManager fetches the file into the cache.
 */
public class FileDownloader {

    public Uri getLocalUri(String url) {
        DownloadManager manager = DownloadManager.getInstance();
        File file = manager.getFile(url);
        if (file != null) {
            return Uri.fromFile(file);
        }
        manager.download(url, null);
        return Uri.parse(url);
    }
}
