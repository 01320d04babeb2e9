/*
 * Extends the data-loading view with a single call to scroll to the top.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface ReloadView extends IViewDataLoading {
    void scrollToTop();
}
