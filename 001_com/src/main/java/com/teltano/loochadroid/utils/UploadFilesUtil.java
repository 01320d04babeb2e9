/*
 * Tracks overall progress of a batch of file uploads and reports it as UploadEvent posts on the
 * default EventBus. startUpload stores the batch, registers the singleton for per-file upload
 * broadcasts and posts an opening progress event. Each broadcast for a pending path may raise
 * finishedCount. onUploadStatus turns the counts into a percent, then posts completion and
 * unregisters once every file has finished. removeFile drops a file mid-batch and adjusts the
 * count.
 */
package com.teltano.loochadroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.model.UploadEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadFilesUtil extends BroadcastReceiver {
    private static UploadFilesUtil instance;
    private List<String> filePaths;
    private List<String> pendingPaths;
    private int finishedCount = 0;

    public synchronized static UploadFilesUtil getInstance() {
        if (instance == null) {
            instance = new UploadFilesUtil();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.uploadFileAction.equals(intent.getAction())) {
            String filePath = intent.getStringExtra("file_path");
            int uploadStatus = intent.getIntExtra("upload_status", 0);
            long uploadPercent = intent.getLongExtra("upload_percent", 0);
            // Broadcasts for paths outside the batch, or already finished, are ignored.
            if (pendingPaths != null && pendingPaths.contains(filePath)) {
                // Status 0 or 1 marks the file finished. Other statuses only refresh progress.
                if (uploadStatus == 0 || uploadStatus == 1) {
                    pendingPaths.remove(filePath);
                    finishedCount++;
                }
                onUploadStatus(uploadStatus, uploadPercent);
            }
        }
    }

    /**
     * A null or empty list does nothing. filePaths keeps the caller's list by reference, while
     * pendingPaths is a copy. Unregistering first avoids a double registration, and the error
     * thrown when not registered is swallowed.
     */
    public void startUpload(List<String> list) {
        if (null != list && !list.isEmpty()) {
            filePaths = list;
            pendingPaths = new ArrayList<String>();
            pendingPaths.addAll(list);
            finishedCount = 0;
            try {
                LoochaApplication.getInstance().unregisterReceiver(this);
            } catch (Throwable throwable) {
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastActions.uploadFileAction);
            LoochaApplication.getInstance().registerReceiver(this, intentFilter);
            onUploadStatus(-1, 0);
        }
    }

    private void onUploadStatus(int curStatus, long uploadPercent) {
        if (filePaths != null && !filePaths.isEmpty()) {
            int total = filePaths.size();
            if (finishedCount == total) {
                postUploadEvent(0, 100, 0);
                stopReceiver();
            } else {
                // Only status -1 adds the current file's partial progress. Example: total 4,
                // finishedCount 1, uploadPercent 50 gives (0.5 + 1) / 4 * 100 = 37.5, truncated to
                // 37. Any other status gives (0 + 1) / 4 * 100 = 25.
                int percent = (int) ((((curStatus == -1) ? uploadPercent / 100f : 0F) + finishedCount) / total * 100);
                postUploadEvent(-1, percent, 0);
            }
        } else {
            postUploadEvent(1, 100, 0);
            stopReceiver();
        }
    }

    private void stopReceiver() {
        try {
            LoochaApplication.getInstance().unregisterReceiver(this);
        } catch (Throwable e) {
        }
    }

    public void postUploadEvent(int status, int percent, int failedCode) {
        UploadEvent UploadEvent = new UploadEvent(BroadcastActions.uploadFileTotalAction, status, percent,failedCode);
        EventBus.getDefault().post(UploadEvent);
    }

    public void removeFile(String path) {
        if (filePaths != null) {
            // Removing a file that had already finished lowers finishedCount. Removing a pending
            // one just drops it from both lists.
            if (filePaths.remove(path) && !pendingPaths.remove(path)) {
                finishedCount--;
            }
            // An emptied batch posts status 1 at 100 and stops the receiver. If every remaining
            // file has finished, onUploadStatus posts status 0 at 100 instead.
            if (filePaths.isEmpty()) {
                onUploadStatus(1, 100);
                finishedCount = 0;
            } else if (finishedCount == filePaths.size()) {
                onUploadStatus(1, 100);
            }
        }
    }

    private UploadFilesUtil() {
    }
}
