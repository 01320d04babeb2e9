/*
 * A data-loading view that is handed the list of file download tasks to show.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface DownloadTaskView extends IViewDataLoading {

    public void showDownloadTasks(List<FileDownloadTask> tasks);
}
