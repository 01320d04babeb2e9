package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;

/**
 * Extends the raw BasePresenter, so no view type is bound.
 */
public interface EmptyPresenter extends BasePresenter {
}
