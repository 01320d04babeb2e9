/*
 * Extends EmptyDataLoadingView with one call that refreshes the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface RefreshableView3 extends EmptyDataLoadingView {
	void refreshView();
}
