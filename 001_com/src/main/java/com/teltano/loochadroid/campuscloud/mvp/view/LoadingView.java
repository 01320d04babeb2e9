/*
 * Marker interface equal to IViewDataLoading, declaring no methods of its own.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface LoadingView extends IViewDataLoading {
}
