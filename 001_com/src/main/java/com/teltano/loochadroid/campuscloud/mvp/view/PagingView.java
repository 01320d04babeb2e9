/*
 * Extends the data-loading view with page scrolling, a no-more signal and a page refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface PagingView extends IViewDataLoading {
    void scrollToPage(int page);
    void showNoMore();
    void refreshPage();
}
