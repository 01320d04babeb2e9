package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;

import java.util.List;

/**
 * The comment input panel: it shows the picked photos and the state of the files it sends.
 */
public interface CommentView2 extends CommentPanelView {

    void showPhotos(List<CacheFile> photoFiles);

    void onSyncFileSelected(CacheFile cacheFile);

    void onFileSubmit(CacheFile cacheFile);

    void onFileRetry(CacheFile cacheFile);
}
