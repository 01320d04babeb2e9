/*
 * Marker interface that only renames IViewDataLoading; no members are added.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface DetailLoadingView extends IViewDataLoading {
}
