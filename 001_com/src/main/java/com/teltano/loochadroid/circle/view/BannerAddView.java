package com.teltano.loochadroid.circle.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The screen that adds a banner.
 */
public interface BannerAddView extends IViewDataLoading {
}
