package com.teltano.loochadroid.college.appui.view.callback;

import com.teltano.loochadroid.utils.PageScrollListener;

/**
 * The main screen as its tab pages see it: a page reports which of its sub pages is shown and how
 * far a switch has scrolled, so the title tabs follow; the main screen can switch the sub page.
 */
public interface MainPageCallback {

    void setCurrentPageIndex(int index);

    /**
     * A page switched to sub page index, in direction l.
     */
    void recordSubTabIndex(int index, PageScrollListener l);

    void onPageScrolled(int position, int nextPosition, float offset, int offsetPixels, PageScrollListener l);
}
