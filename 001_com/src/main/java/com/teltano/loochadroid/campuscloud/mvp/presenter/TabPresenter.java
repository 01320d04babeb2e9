/*
 * Declares a list-loading presenter whose one added call selects a tab by index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface TabPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void selectTab(int index);
}
