/*
 * Declares a view-bound presenter for view V that adds no calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface ViewPresenter<V extends IView> extends ViewBoundPresenter<V> {
}
