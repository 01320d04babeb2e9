package com.teltano.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;

import java.util.List;

/**
 * A picker of photos and videos; it holds the picked files.
 */
public interface IPhotoPickerView extends IView {

    List<CacheFile> getFiles();

    void addFiles(List<CacheFile> files);

    /**
     * @return true while no more files may be picked
     */
    boolean isLocked();

    void setAnimationEmojiEnabled(boolean enabled);

    void setAnonymousEnabled(boolean enabled);
}
