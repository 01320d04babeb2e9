package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.IView;

/**
 * Adds no members of its own.
 */
public interface EmptyListPresenter<V extends IView> extends ListLoadingPresenter<V> {

}
