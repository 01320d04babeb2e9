package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.IPresenter;

/**
 * Raw IPresenter, so neither the context type nor the view type is constrained.
 */
public interface ContextPresenterContract extends IPresenter {

}
