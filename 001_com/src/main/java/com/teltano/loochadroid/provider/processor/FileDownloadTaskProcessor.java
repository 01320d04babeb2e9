/*
 * Tracks file downloads for the logged-in user in the table "_file_download_task" and notifies
 * observers of the file-downloads query URI when that table changes. getDownloadState reports a
 * state. For a url this user has no row for yet, it also records the url and starts the download.
 * addDownloadTask, by its code, removes a task's rows and deletes its local file. insertOrUpdate
 * does nothing.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;

public class FileDownloadTaskProcessor extends NewBaseProcessor<FileDownloadTask> implements FileDownloadProcessor {

    /**
     * Returns 3 when storage is unavailable. When a row for this user and url exists, it returns 1
     * if a file exists at the built local path and 2 if not. Otherwise it inserts the row,
     * enqueues the url and returns 0. So only the first call for a url starts the download; later
     * calls return 2 until the file appears, and none of them enqueue it again.
     */
    @Override
    public int getDownloadState(String url) {
        final int DOWNLOAD_SUCCESS = 1;
        final int DOWNLOAD_FAIL = 2;
        final int DOWNLOADING = 0;
        final int SDCARD_MOUNT_ERROR = 3;
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        // Checked before the query, so with no storage nothing is recorded or enqueued.
        if (!FileUtils.hasStorage(true)) {
            return SDCARD_MOUNT_ERROR;
        } else {
            Cursor cursor = readableDatabase.query(getTableName(), null, "_download_user_id =? AND _url =? ", new String[]{LoochaCookie.getLoochaUserId(), url}, null, null, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {

                    String path = DownloadManager2.buildLocalPath(url);
                    File file = new File(path);
                    return file.exists() ? DOWNLOAD_SUCCESS : DOWNLOAD_FAIL;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The row is inserted before the enqueue, so a second call for the same url finds it
            // and does not enqueue again.
            ContentValues cv = new ContentValues();
            cv.put("_download_user_id", LoochaCookie.getLoochaUserId());
            cv.put("_url", url);
            readableDatabase.insert(getTableName(), null, cv);
            DownloadManager2 download = DownloadManager2.getInstance();
            download.enqueue(url);
            try {
                // A failing notify is only logged; the state returned is still 0.
                notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DOWNLOADING;
    }

    @Override
    public int addDownloadTask(FileDownloadTask fileDownloadTask) {
        if (fileDownloadTask != null) {
            SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
            int i = readableDatabase.delete(getTableName(), "_id =? ", new String[]{
                    fileDownloadTask.getId()
            });
            readableDatabase.delete("_file_download", "_id =? ", new String[]{
                    String.valueOf(fileDownloadTask.fileDownload.id)
            });
            try {
                notifyDataChanged();
                File remoteFile = new File(fileDownloadTask.fileDownload.localPath);
                if (remoteFile.exists()) {
                    // The file is renamed to its path plus the current millis before the delete,
                    // so the original path is free even if the delete fails.
                    File remote = new File(remoteFile.getAbsolutePath() + System.currentTimeMillis());
                    remoteFile.renameTo(remote);
                    remote.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return i;
        } else {
            return 0;
        }
    }


    @Override
    public void insertOrUpdate(FileDownloadTask fileDownloadTask, SQLiteDatabase readableDatabase) throws Exception {
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.fileDownloadsQueryUri, null);
        return false;
    }

    @Override
    public String getTableName() {
        return "_file_download_task";
    }

}
