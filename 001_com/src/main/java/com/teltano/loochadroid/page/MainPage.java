package com.teltano.loochadroid.page;

/**
 * A tab page of the college main screen, below the shared head view: the container tells it how
 * much of the head shows and where to scroll, and asks it to load.
 */
public interface MainPage {

    /** Whether the page is the one shown, the only one that loads. */
    void setLoading(boolean loading);

    /** Loads the page's list: from the server when force is set, with the list back at its top when scrollToTop is. */
    void refreshData(boolean force, boolean scrollToTop);

    /** The height of the head view that lies over the page's top. */
    void setHeadHeight(int height);

    /** Scrolls the page so that its top is at scrollPos below the head; -2 puts it past the head. */
    void setScrollPosition(int scrollPos);

    /** Whether the page's scrolling moves the shared head. */
    void setSyncEnabled(boolean enabled);

    void scrollToTop();

    /** How much of the head view shows now. */
    void setHeaderVisibleHeight(int height);
}
