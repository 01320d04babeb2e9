/*
 * Adds FileDownloadTask entries, returning an int, and reports an int download state looked up by
 * a file's MD5 string.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.FileDownloadTask;

public interface FileDownloadProcessor extends BaseProcessor {
    public int addDownloadTask(FileDownloadTask downloadInfo);

    public int getDownloadState(String fileMd5);
}
