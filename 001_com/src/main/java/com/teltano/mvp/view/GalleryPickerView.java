package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;

import java.util.List;

/**
 * A grid to pick photos and videos from; it holds the picked files.
 */
public interface GalleryPickerView extends IView {

    List<CacheFile> getFiles();

    /**
     * @param append true to add to the files shown, false to replace them
     */
    void addFiles(List<CacheFile> files, boolean append);

    /**
     * @return true while more files may be picked
     */
    boolean isAddEnabled();

    void setLimitReached(boolean limitReached);

    void setAnimationEmojiEnabled(boolean enabled);

    void setAnonymousEnabled(boolean enabled);
}
