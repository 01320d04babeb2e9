/*
 * Receives the state of one file download: its task, a FileDownload status, current and total
 * sizes, a rate as a long, and an int progress value.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.IView;

public interface FileDownloadView extends IView {

    public void setTask(FileDownloadTask task);

    public void setStatus(FileDownload.Status status);

    public void setCurrentDownloadSize(long size);

    public void setTotalSize(long size);

    public void setDownloadRate(long rate);

    public void setProgress(int progress);
}
