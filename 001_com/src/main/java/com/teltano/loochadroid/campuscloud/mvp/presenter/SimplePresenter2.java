package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;

/**
 * Extends the raw BasePresenter type, so no view type is bound.
 */
public interface SimplePresenter2 extends BasePresenter {
}
