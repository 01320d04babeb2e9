/*
 * Declares a list-loading presenter that refreshes and selects an entry by index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface RefreshPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void refresh();
    void selectIndex(int index);
}
