/*
 * Presenter for a list-loading view whose only own member takes the cached group to work on.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface GroupPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void setGroup(CacheGroup group);
}
