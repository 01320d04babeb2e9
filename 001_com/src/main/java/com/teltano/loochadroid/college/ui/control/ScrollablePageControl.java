package com.teltano.loochadroid.college.ui.control;

import android.view.View;

/**
 * A main-screen page that scrolls under the shared head view and reports its refreshes.
 */
public interface ScrollablePageControl {

    /** Drops a scroll or a load the page has scheduled. */
    void cancelPending();

    void setOnRefreshStatusChangedListener(AbsMainPageControl.OnRefreshStatusListener listener);

    void setHeadView(View headView);
}
