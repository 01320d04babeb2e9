/*
 * Declares a view-bound presenter that receives a click as the clicked Android View.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface ViewClickPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void onViewClick(View v);
}
