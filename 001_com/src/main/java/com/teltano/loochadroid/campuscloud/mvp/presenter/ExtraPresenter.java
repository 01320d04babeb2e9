package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Extends the raw BaseViewPresenter, so no view type is bound.
 */
public interface ExtraPresenter extends BaseViewPresenter {
}
