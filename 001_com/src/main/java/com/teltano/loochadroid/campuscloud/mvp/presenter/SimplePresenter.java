package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;

/**
 * Marker type for a ViewBoundPresenter that declares no members of its own.
 */
public interface SimplePresenter extends ViewBoundPresenter {
}
