package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * Adds nothing to IViewDataLoading and serves only as a distinct type.
 */
public interface SimpleLoadingView extends IViewDataLoading {
}
