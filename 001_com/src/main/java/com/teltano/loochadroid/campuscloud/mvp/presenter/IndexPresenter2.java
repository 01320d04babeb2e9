/*
 * Presenter for a list-loading view with a single command that selects an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface IndexPresenter2<V extends ListLoadingView> extends BasePresenter<V> {
    public void selectIndex(int index);
}
