/*
 * Extends the data-loading view with toggles for the pull-refresh state and for enabling pull.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface PullRefreshView extends IViewDataLoading {
	void setPullRefreshing(boolean isrefreshing);
	void setPullEnabled(boolean isEnabled);
}
