/*
 * BaseViewPresenter of view V that adds no members and serves only as a type.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface SimpleViewPresenter<V extends IView> extends BaseViewPresenter<V> {
}
