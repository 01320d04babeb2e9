/*
 * Loading view that shows one CacheFile and exposes its int type, path, name, long size and
 * progress as getters.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.view.IViewDataLoading;

public interface FileView extends IViewDataLoading {

    void showFile(CacheFile file);

    int getFileType();

    String getFilePath();

    String getFileName();

    long getFileSize();

    int getFileProgress();
}
