package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FileDownloadView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.util.ToastHelper;

public class FileDownloadPresenter2 extends FileDownloadPresenter<Context, FileDownloadView>
        implements DownloadTaskPresenter<Context, FileDownloadView> {

    private static final String TAG = FileDownloadPresenter2.class.getSimpleName();
    FileDownloadTask task;
    /**
     * Handler() binds to the looper of the constructing thread, so posted updates run there.
     */
    private Handler handler = new Handler();

    @Override
    public void pauseDownload(final FileDownload download) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The task keeps the latest download state for currentTask().
                if (task != null) {
                    task.fileDownload = download;
                }
                int process = 0;
                if (download.size > 0) {
                    // The 100L makes the product long before dividing. For example, current 512
                    // and size 2048 give 25. A size of 0 or less leaves progress at 0.
                    process = (int) (download.current * 100L / download.size);
                }
                getView().setProgress(process);
                if (download.status == FileDownload.Status.LOADING) {
                    getView().setDownloadRate(download.rate);
                }
                getView().setCurrentDownloadSize(download.current);
                getView().setTotalSize(download.size);
                if (download.status == FileDownload.Status.FAILED && download.failReason == 1) {
                    ToastHelper.show(getContext(), getContext().getString(R.string.submit_failure), 0);
                    // Resetting failReason keeps the failure toast from repeating on later updates
                    // of the same download.
                    download.failReason = -1;
                }
                // The status and the callback fire only when the status changes. startTask clears
                // lastStatus so the first update of a new task always reports.
                if (lastStatus == null || lastStatus != download.status) {
                    getView().setStatus(download.status);
                    if (callback != null) {
                        callback.onStatusChanged(download.status);
                    }
                }
                lastStatus = download.status;
            }
        });


    }

    @Override
    public void cancelDownload(FileDownload download) {
        // Cancelling only refreshes the view from the given state.
        pauseDownload(download);
    }

    @Override
    public boolean isDownloading(String url) {
        // This is false when no task has been started.
        return task != null && TextUtils.equals(url, task.downloadFileUrl);
    }

    @Override
    public void startDownload(FileDownload download) {
        super.startDownload(download);
        // The update is posted and runs later, while setTotalSize below applies at once.
        pauseDownload(download);
        getView().setTotalSize(download.size);
    }

    @Override
    public void startTask(FileDownloadTask task) {
        this.task = task;
        lastStatus = null;
        startDownload(this.task.downloadFileUrl);
        getView().setTask(task);
    }

    @Override
    public FileDownloadTask currentTask() {
        return task;
    }

    @Override
    public void pauseTask(FileDownloadTask task) {
        downloader.pause(task.downloadFileUrl);
    }

    @Override
    public void cancelTask(FileDownloadTask task) {
        downloader.cancel(task.downloadFileUrl);
    }

    @Override
    public void removeTask(FileDownloadTask task) {
        // Only the local file is deleted. The downloader is not paused or cancelled here.
        downloader.deleteFile(task.fileDownload.localPath);
    }

    FileDownload.Status lastStatus = null;
}
