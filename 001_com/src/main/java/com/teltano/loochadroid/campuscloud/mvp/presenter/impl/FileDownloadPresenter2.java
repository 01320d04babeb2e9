/*
 * Keeps a download screen in step with one file download task, and acts on the finished file.
 * startTask stores the task, clears lastStatus and starts the download by its URL. Each progress
 * report then goes through pauseDownload, which posts a view update to the handler so the view
 * changes on the thread that built this presenter. The task, lastStatus and the view are the
 * shared state. Pause, cancel and remove act on the downloader by the task's URL or local path,
 * and openDownload installs an .apk or hands any other file to a viewer app.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FileDownloadView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;

public class FileDownloadPresenter2 extends FileDownloadPresenter<Context, FileDownloadView>
        implements DownloadTaskPresenter<Context, FileDownloadView> {

    private static final String TAG = FileDownloadPresenter2.class.getSimpleName();
    FileDownloadTask task;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * presenter; that thread must have a looper.
     */
    private Handler handler = new Handler();

    @Override
    public void pauseDownload(final FileDownload download) {
        // Every field below is read when the runnable runs, not when it is posted, so the view
        // gets the download object's values as they are at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.fileDownload = download;
                }
                // Percent done, left at 0 when size is zero or negative; e.g. current 512 of size
                // 2048 gives 512*100/2048 = 25. The 100L makes the product a long, so large byte
                // counts do not overflow int.
                int process = 0;
                if (download.size > 0) {
                    process = (int) (download.current * 100L / download.size);
                }
                getView().setProgress(process);
                if (download.status == FileDownload.Status.LOADING) {
                    getView().setDownloadRate(download.rate);
                }
                getView().setCurrentDownloadSize(download.current);
                getView().setTotalSize(download.size);
                // failReason is set to -1 after the toast, so later updates with the same download
                // object do not toast again.
                if (download.status == FileDownload.Status.FAILED && download.failReason == 1) {
                    ToastHelper.show(getContext(), getContext().getString(R.string.submit_failure), 0);
                    download.failReason = -1;
                }
                // Status and callback fire only when the status changes; startTask sets lastStatus
                // to null, so the first update of a new task always reports its status.
                if (lastStatus == null || lastStatus != download.status) {
                    getView().setStatus(download.status);
                    if (callback != null) {
                        callback.onStatus(download.status);
                    }
                }
                lastStatus = download.status;
            }
        });


    }

    @Override
    public void cancelDownload(FileDownload download) {
        // Runs the same view refresh as any other update; the download itself is not touched here.
        pauseDownload(download);
    }

    @Override
    public boolean isDownloading(String url) {
        // TextUtils.equals treats two nulls as equal, so a null url matches a task whose URL is
        // also null.
        return task != null && TextUtils.equals(url, task.downloadFileUrl);
    }

    @Override
    public void startDownload(FileDownload download) {
        super.startDownload(download);
        // Refreshes the view straight away so progress and status show before the first report
        // arrives; the size is also set directly because the posted update runs later.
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

    /**
     * An app is installed; any other file opens in the app that views its type, when there is one.
     */
    @Override
    public void openDownload(FileDownloadTask task) {
        String path = task.fileDownload.localPath;
        if (task.downloadFileUrl.endsWith(".apk")) {
            FileUtils.installApk(getContext(), path);
            return;
        }
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".FileProvider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type comes from the path's extension, and the read-grant flag lets the viewer
        // open the content URI.
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pauseTask(FileDownloadTask task) {
        // The downloader is addressed by the task's URL here, not by the task object.
        downloader.pause(task.downloadFileUrl);
    }

    @Override
    public void cancelTask(FileDownloadTask task) {
        downloader.cancel(task.downloadFileUrl);
    }

    @Override
    public void removeTask(FileDownloadTask task) {
        // Only the local file at the task's path is deleted; task and lastStatus keep their
        // values.
        downloader.deleteFile(task.fileDownload.localPath);
    }

    /**
     * Last status pushed to the view; null means none has been pushed yet for the current task.
     */
    FileDownload.Status lastStatus = null;
}
