package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Raw BaseViewPresenter with no type argument, so the view type is unchecked.
 */
public interface SharePresenter extends BaseViewPresenter {
}
