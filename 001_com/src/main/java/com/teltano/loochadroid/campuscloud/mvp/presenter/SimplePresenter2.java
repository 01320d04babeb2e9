/*
 * BasePresenter of view V that declares no members of its own.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface SimplePresenter2<V extends IView> extends BasePresenter<V> {
}
