/*
 * Presenter contract with no members of its own that narrows the view type to ClassifyResultView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.ClassifyResultView;
import com.teltano.mvp.presenter.BasePresenter;

public interface BaseListPresenter<V extends ClassifyResultView> extends BasePresenter<V> {
}
