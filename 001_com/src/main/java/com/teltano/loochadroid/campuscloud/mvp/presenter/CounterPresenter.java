/*
 * Presenter for a list-loading view that holds an int count, which can be read, set outright or
 * shifted by a delta.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface CounterPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    int getCount();
    void setCount(int count);
    void increment(int delta);
}
