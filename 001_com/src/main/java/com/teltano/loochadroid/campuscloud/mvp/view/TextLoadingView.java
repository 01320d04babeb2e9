/*
 * Extends the data-loading view with one call that sets the loading text.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface TextLoadingView extends IViewDataLoading {
	void setLoadingText(String hint);
}
