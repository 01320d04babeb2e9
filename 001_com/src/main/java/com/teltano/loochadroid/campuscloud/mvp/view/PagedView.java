/*
 * Loading view with one hook that shows a page by index.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface PagedView extends IViewDataLoading {

    void showPage(int index);
}
