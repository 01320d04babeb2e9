/*
 * BasePresenter of view V that adds no members and only names the type.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface EmptyPresenter<V extends IView> extends BasePresenter<V> {
}
