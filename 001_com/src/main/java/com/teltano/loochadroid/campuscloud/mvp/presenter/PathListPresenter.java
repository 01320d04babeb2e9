/*
 * Declares a data-loading presenter that shows a list of path strings, removes listed paths, and
 * reloads.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface PathListPresenter<V extends IViewDataLoading> extends ViewBoundPresenter<V> {
    void showPaths(List<String> paths);
    void removePaths(List<String> paths);
    void reload();
}
