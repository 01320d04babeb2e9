/*
 * Declares a list-loading presenter whose one added call selects a page number.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface PagePresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void selectPage(int page);
}
