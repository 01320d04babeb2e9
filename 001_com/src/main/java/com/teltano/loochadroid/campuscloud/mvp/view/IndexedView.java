/*
 * Loading view with one hook that shows an int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface IndexedView extends IViewDataLoading {

    void showIndex(int index);
}
