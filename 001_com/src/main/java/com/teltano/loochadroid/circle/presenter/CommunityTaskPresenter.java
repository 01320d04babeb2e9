package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.CommunityTaskView;

/**
 * The tasks of one circle; a task is published from the list.
 */
public interface CommunityTaskPresenter<V extends CommunityTaskView> extends TaskPresenter<V> {
    void onRefresh();

    void onViewClick(int viewId);
}
