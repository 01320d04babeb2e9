/*
 * Callback pair that signals when a load begins and when it ends.
 */
package com.teltano.loochadroid.campuscloud.appui.view.callback;

public interface LoadListener{
	void onLoadStarted();
	void onLoadFinished();
}
