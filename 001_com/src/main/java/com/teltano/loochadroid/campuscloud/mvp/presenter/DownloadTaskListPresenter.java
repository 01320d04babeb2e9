/*
 * Declares a view-bound presenter whose one added call shows a single FileDownloadTask in the
 * view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface DownloadTaskListPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showTask(FileDownloadTask task);
}
