package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;

/**
 * Marker type for a BasePresenter that declares no members of its own.
 */
public interface PlainPresenter extends BasePresenter {
}
