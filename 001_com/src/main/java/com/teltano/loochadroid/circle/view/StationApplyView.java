package com.teltano.loochadroid.circle.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The application to manage a school station.
 */
public interface StationApplyView extends IViewDataLoading {
}
