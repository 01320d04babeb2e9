package com.teltano.loochadroid.campuscloud.appui.view.callback;

/**
 * A list page inside a tab; the tab sets its background color.
 */
public interface ListPageCallback {
	void setBackground(int color);
}
