/*
 * Marker contract: a data-loading view that adds no members to its parent.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface LiveLoadingView extends IViewDataLoading {
}
