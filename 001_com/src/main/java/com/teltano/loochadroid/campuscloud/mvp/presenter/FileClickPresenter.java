/*
 * Declares a presenter for a data-loading view that reacts to a click on a SyncFile and also
 * receives the clicked thumbnail View.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface FileClickPresenter<V extends IViewDataLoading> extends ViewBoundPresenter<V> {
    void onFileClick(SyncFile file, View thumbnail);
}
