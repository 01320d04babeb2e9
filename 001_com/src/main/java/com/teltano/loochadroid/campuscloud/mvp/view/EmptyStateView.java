/*
 * Loading view with one extra hook to display the empty state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface EmptyStateView extends IViewDataLoading {

    void showEmpty();
}
