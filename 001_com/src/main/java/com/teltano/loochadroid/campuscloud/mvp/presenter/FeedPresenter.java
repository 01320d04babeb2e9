/*
 * Declares a list-loading presenter that loads either plainly or by a string key.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface FeedPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void load();
    void loadByKey(String key);
}
