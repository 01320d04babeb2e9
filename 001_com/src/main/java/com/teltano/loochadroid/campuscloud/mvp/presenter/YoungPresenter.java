package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.ActivityListView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;

/**
 * Object-element list presenter. Refresh and loading flags are set from outside, and
 * isLoading/isEmpty let callers check state before loadMore.
 */
public interface YoungPresenter<V extends ActivityListView> extends BasePresenter2<Object, V> {
    void setRefreshing(boolean refreshing);
    void setLoading(boolean loading);
    void setActivity(ActivityInfo classify);
    void setSelectedIndex(int index);
    boolean isLoading();
    boolean isEmpty();
    void loadMore();
}
