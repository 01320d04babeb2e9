package com.teltano.loochadroid.http.download;

import java.io.File;

/**
 * Downloads a url to the file cache through DownloadManager and hands the file to the listener
 * on the main thread; the files of the latest urls are remembered, so a second load of one is
 * answered at once.
 */
public class DownloadManager3 extends AsyncResourceLoader<File> {

    private static final int MAX_FILES = 64;

    private static DownloadManager3 instance;

    public static synchronized DownloadManager3 getInstance() {
        if (instance == null) {
            instance = new DownloadManager3();
        }
        return instance;
    }

    private DownloadManager3() {
    }

    /**
     * Loads the file at url; the listener gets onStart3, onProgress and then onLoaded or onError3.
     */
    public void download(String url, DownloadListener3<File> listener) {
        load(url, listener);
    }

    @Override
    protected int getMaxSize() {
        return MAX_FILES;
    }

    @Override
    protected File decodeFile(File file) {
        return file;
    }
}
