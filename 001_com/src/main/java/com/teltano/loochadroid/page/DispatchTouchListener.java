package com.teltano.loochadroid.page;

/**
 * Told by a main-screen page as it scrolls, so that the head view and the tab bar follow it.
 */
public interface DispatchTouchListener {

    /** The head's top now, and how much of it still shows. */
    void onScroll(int top, int show);

    void showTab();

    void hideTab();
}
