package com.teltano.loochadroid.campuscloud.appui.view.callback;

/**
 * Lets other code show or hide a view, push progress and signal a change.
 */
public interface ViewCallback{
	void setVisible(boolean visible);
	/** Progress of the expand animation; 1 when it has finished. */
	void onProgress(int progress);
	void notifyChanged();
}
