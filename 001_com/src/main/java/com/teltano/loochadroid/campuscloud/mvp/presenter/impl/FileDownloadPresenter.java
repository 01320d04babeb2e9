/*
 * Abstract base for presenters that follow file downloads through the shared DownloadManager2
 * instance. initUIData registers the presenter as a listener and onDestroy unregisters it and
 * drops the reference, so startDownload(String) works only between those two calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadPresenter;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;

public abstract class FileDownloadPresenter<C extends Context, V extends IView> extends BasePresenter<C, V> implements DownloadPresenter<C, V> {

    protected DownloadStatusListener callback;
    protected FileDownload download;
    protected DownloadManager2 downloader = null;

    @Override
    public void initUIData() {
        downloader = DownloadManager2.getInstance();
        downloader.addListener(this);
    }

    @Override
    public void onDestroy() {
        downloader.removeListener(this);
        downloader = null;
    }

    @Override
    public void startDownload(FileDownload download) {
        // Only records the item; subclasses decide what to do with it.
        this.download = download;
    }

    public void startDownload(String url) {
        // Delegates to notifyCurrentState for this url; downloader is null before initUIData and
        // after onDestroy, so a call then throws NullPointerException.
        downloader.notifyCurrentState(url);
    }

    @Override
    public void setStatusListener(DownloadStatusListener listener) {
        callback = listener;
    }
}
