/*
 * Declares a presenter over any Context that starts, pauses and cancels FileDownload sources and
 * answers whether a given path is downloading. Status changes reach the listener set through
 * setStatusListener as FileDownload.Status values.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface DownloadPresenter<C extends Context,V extends IView> extends IPresenter<C,V> {
    interface DownloadStatusListener {
        void onStatus(FileDownload.Status status);
    }
    void setStatusListener(DownloadStatusListener listener);
    void startDownload(FileDownload source);
    boolean isDownloading(String path);
    void cancelDownload(FileDownload source);
    void pauseDownload(FileDownload source);
}
