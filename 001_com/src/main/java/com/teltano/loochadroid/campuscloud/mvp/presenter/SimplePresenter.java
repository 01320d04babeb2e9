package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

/**
 * Marker type for a ViewBoundPresenter of view V that declares no members of its own.
 */
public interface SimplePresenter<V extends IView> extends ViewBoundPresenter<V> {
}
