package com.teltano.loochadroid.college.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The "mine" tab of the main screen: a menu of entries, each opening its page.
 */
public interface DiscoverView extends IViewDataLoading {
}
