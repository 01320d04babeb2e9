package com.teltano.loochadroid.circle.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * Edits the description of a circle.
 */
public interface CircleProfileView extends IViewDataLoading {
}
