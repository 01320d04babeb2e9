/*
 * Declares a view-bound presenter that adds no calls; TitledPresenter builds on it.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface ListPresenter<V extends IView> extends ViewBoundPresenter<V> {
}
