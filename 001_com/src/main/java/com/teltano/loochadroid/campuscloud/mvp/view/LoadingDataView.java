/*
 * Adds no members to IViewDataLoading; it only gives that view type its own name.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface LoadingDataView extends IViewDataLoading {
}
