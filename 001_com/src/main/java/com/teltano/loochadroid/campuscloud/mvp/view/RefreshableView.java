/*
 * A data-loading view that is told when a refresh has completed.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface RefreshableView extends IViewDataLoading {
	void onRefreshComplete();

}
