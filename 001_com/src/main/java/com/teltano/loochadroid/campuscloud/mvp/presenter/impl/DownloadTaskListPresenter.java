/*
 * Lists the logged-in user's download tasks and removes them one at a time. A content observer on
 * the downloads URI restarts a cursor loader. Each loaded row becomes a FileDownloadTask, is
 * joined by URL with the live downloads held by DownloadManager2, and the list goes to the view.
 * Removal requests go through showTask, which runs at most one DeleteTaskLoader at a time and
 * queues the rest. onDeleteFinished reports the outcome, cancels the task's notification and
 * starts the next queued request.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.DownloadTaskView;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskListPresenter extends BasePresenter2<DownloadTaskView> implements com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskListPresenter<DownloadTaskView> {
    /**
     * Task whose removal is running. Its URL tags the notification cancelled in
     * onDeleteFinished, and it is cleared there when the removal ends.
     */
    private FileDownloadTask deletingTask;
    /** Removals requested while another one is running, started in order from onDeleteFinished. */
    private final List<FileDownloadTask> pendingDeletes = new ArrayList<>();
    @Override
    public void initUIData() {
        super.initUIData();
        // Registered before the first load so that any later change to the downloads table reloads
        // the list through onContentChange.
        registerContentObserver(ContentUris2.fileDownloadsQueryUri);
        initLoader(R.id.query,null,loaderCallbacks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the presenter is destroyed no further reload is started.
        unregisterAllContentObservers();
    }

    @Override
    protected void onContentChange(Uri uri) {
        if(uri == ContentUris2.fileDownloadsQueryUri){
            // restartLoader is needed because the query loader is destroyed after each delivery.
            restartLoader(R.id.query,null,loaderCallbacks);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.fileDownloadsQueryUri);
            cursorLoader.setSelection("_download_user_id = ? ");
            // Restricts the rows to the logged-in user.
            cursorLoader.setSelectionArgs(new String[]{LoochaCookie.getLoochaUserId()});
            return cursorLoader;
        }
        private void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            List<FileDownloadTask> downloadTasks = new ArrayList<>();
            if(cursor != null && cursor.moveToFirst()){
                do {
                    FileDownloadTask downloadTask = new FileDownloadTask();
                    downloadTask.readFromCursor(cursor);
                    downloadTasks.add(downloadTask);
                }while (cursor.moveToNext());
            }
            // Every live download is compared with every row, and a row whose URL matches gets
            // that download attached. If several downloads share a URL, the last one in the list
            // wins.
            List<FileDownload> fileDownloads = DownloadManager2.getInstance().getAllDownloads();
            for (FileDownload fileDownload : fileDownloads) {
                for (FileDownloadTask downloadTask : downloadTasks){
                    if(TextUtils.equals(fileDownload.url,downloadTask.downloadFileUrl)){
                        downloadTask.fileDownload = fileDownload;
                    }
                }
            }
            showDownloadTasks(downloadTasks);
            // Destroyed after delivery, so the next content change builds a fresh loader with a
            // fresh query.
            destroyLoader(loader.getId());
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    void showDownloadTasks(List<FileDownloadTask> downloadTasks){
        getView().showDownloadTasks(downloadTasks);
    }

    @Override
    public void showTask(FileDownloadTask fileDownloadTask) {
        // While a removal is running, later requests wait in pendingDeletes in arrival order.
        if (deletingTask != null) {
            pendingDeletes.add(fileDownloadTask);
            return;
        }
        deletingTask = fileDownloadTask;
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", fileDownloadTask);
        // initLoader reuses a live loader with the same id and ignores the new bundle. A second
        // removal is therefore queued and started only after onDeleteFinished has destroyed the first loader.
        initLoader(R.id.delete, bundle, new DeleteTaskLoader(getContext(),this));
    }

    void onDeleteFinished(Loader<Integer> loader, Integer code) {
        destroyLoader(loader.getId());
        // The task is captured before deletingTask is cleared. Clearing it here lets the showTask
        // call below start the next queued removal instead of queueing it again.
        FileDownloadTask finishedTask = deletingTask;
        deletingTask = null;
        // Any positive code counts as success; zero and negative codes show the failure toast.
        if(code > 0){
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (finishedTask != null) {
                // The notification is identified by the task's URL as its tag, with id 256.
                notificationManager.cancel(finishedTask.downloadFileUrl, 256);
            }
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.delete_success), Toast.LENGTH_SHORT, 1);
        }else{
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.delete_fail), Toast.LENGTH_SHORT, 1);
        }
        if (!pendingDeletes.isEmpty()) {
            showTask(pendingDeletes.remove(0));
        }
    }

    /**
     * Background loader that performs one removal and hands its status back to the owning
     * presenter.
     */
    static class DeleteTaskLoader extends PresenterDataLoader {

        public DeleteTaskLoader(Context context, DownloadTaskListPresenter presnter) {
            super(context, presnter);
        }

        public Integer doDelete(){
            Bundle bundle = getBundleArgs();
            // Stays 0 when no bundle was passed, and onDeleteFinished reports that as a failed
            // removal.
            Integer status = 0;
            if(bundle != null){
                FileDownloadTask downloadTask = (FileDownloadTask) bundle.getSerializable("task");
                FileDownloadProcessor downloadProcessor = ProcessorFactory.getProcessor(FileDownloadProcessor.class);
                status = downloadProcessor.addDownloadTask(downloadTask);
            }
            return status;
        }

        @Override
        public Object loadInBackground() {
            return doDelete();
        }

        public void deliverDeleteResult(Loader<Integer> loader, Integer status) {
            // Delivery is skipped when the loader no longer has a presenter.
            if (getPresenter() != null)
                ((DownloadTaskListPresenter) getPresenter()).onDeleteFinished(loader, status);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverDeleteResult(loader, (Integer) data);
        }
    }
}
