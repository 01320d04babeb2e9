/*
 * Extends IViewDataLoading without adding members, giving that contract a separate type name.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface EmptyDataLoadingView extends IViewDataLoading {
	

}
