package com.teltano.loochadroid.circle.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * Creates a circle.
 */
public interface CircleCreateView extends IViewDataLoading {
}
