/*
 * Loading view that lists CacheFile entries and reports back the current folder name.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface FileListView extends IViewDataLoading {

    void showFiles(List<CacheFile> files);

    String getFolderName();
}
