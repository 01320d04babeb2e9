package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;

import java.util.List;

/**
 * The picker of photos and videos to send; it holds the picked files.
 */
public interface GalleryView extends MediaView {

    List<CacheFile> getFiles();

    void addFiles(List<CacheFile> files);

    /**
     * Tells the view the pick limit is reached, so it takes no more files.
     */
    void setFull(boolean full);

    /**
     * @return true while the view still loads the pictures it shows
     */
    boolean isLoading();
}
