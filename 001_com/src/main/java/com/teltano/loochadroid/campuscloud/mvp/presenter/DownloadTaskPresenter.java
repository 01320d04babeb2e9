/*
 * Extends the download presenter with task-level calls that start, pause, cancel or remove a
 * FileDownloadTask. It also returns the current task and opens a task's file.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.IView;

public interface DownloadTaskPresenter<C extends Context,V extends IView> extends DownloadPresenter<C,V> {
    void startTask(FileDownloadTask task);
    void pauseTask(FileDownloadTask task);
    void cancelTask(FileDownloadTask task);
    void removeTask(FileDownloadTask task);
    FileDownloadTask currentTask();
    /**
     * Opens a finished task's file.
     */
    void openDownload(FileDownloadTask task);
}
