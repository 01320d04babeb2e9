/*
 * Extends the data-loading view with a single call to scroll to a list position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface ListPositionView extends IViewDataLoading {
	void scrollToPosition(int position);
}
