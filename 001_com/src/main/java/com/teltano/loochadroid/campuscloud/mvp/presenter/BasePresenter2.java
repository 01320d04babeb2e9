/*
 * Presenter contract that ties element type E to a PagedListView of the same E and declares
 * nothing else.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.PagedListView;
import com.teltano.mvp.presenter.BasePresenter;

public interface BasePresenter2<E, V extends PagedListView<E>> extends BasePresenter<V> {
}
