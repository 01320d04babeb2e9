/*
 * Declares no members; it only binds BaseViewPresenter to a view type V that must extend IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface BasePresenter<V extends IView> extends BaseViewPresenter<V> {
}
