/*
 * Declares a presenter for one CacheFile: showing it, finishing with it, cancelling, setting
 * progress, and two boolean state queries.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.view.IView;

public interface CacheFilePresenter<V extends IView> extends com.teltano.mvp.presenter.BaseViewPresenter<V> {
    public void showFile(CacheFile id);

    public void cancelTransfer();

    /**
     * Takes a long id rather than a CacheFile, unlike showFile and finishTransfer.
     */
    public void setProgress(long id);

    public void finishTransfer(CacheFile cacheFile);

    /**
     * isPaused and isRunning are separate queries, so the contract does not state that they
     * exclude each other.
     */
    public boolean isPaused();

    public boolean isRunning();

}
