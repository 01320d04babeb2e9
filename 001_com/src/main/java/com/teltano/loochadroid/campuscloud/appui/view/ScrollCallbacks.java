package com.teltano.loochadroid.campuscloud.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;

/**
 * The main screen as its tab pages see it: a page reports taps and swipes of its sub tabs
 * (TouchListener); the host gives the default sub page and switches sub pages.
 */
public interface ScrollCallbacks extends TouchListener {
	int getDefaultPageIndex();

	void onControlClick(int index);

	boolean isHomePage();
}
