/*
 * Declares three operations on a List of CacheFile for any IView: building an entry from a title,
 * size and path, reading the list back, and a no-argument clear.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface CacheFileListPresenter<V extends IView> extends BaseViewPresenter<V> {

    /**
     * The size is a long, so values above the int range fit without narrowing.
     */
    public void addFile(String title, long size, String path);

    public List<CacheFile> getFiles();

    public void clearFiles();


}
