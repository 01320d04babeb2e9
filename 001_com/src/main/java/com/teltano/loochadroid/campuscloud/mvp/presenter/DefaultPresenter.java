package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

/**
 * Adds no members of its own.
 */
public interface DefaultPresenter<V extends IView> extends BaseViewPresenter<V> {
}
