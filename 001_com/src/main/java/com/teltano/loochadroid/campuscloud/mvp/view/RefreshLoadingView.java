/*
 * Extends the data-loading view with a single call to refresh its data.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface RefreshLoadingView extends IViewDataLoading {
	void refreshData();
}
