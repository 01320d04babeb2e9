/*
 * Declares a data-loading view with visibility, clickability and loading flags and a retry
 * display. Progress is given as current and total int sizes, optionally with a message.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface ProgressView extends IViewDataLoading {

	public void setVisibleFlag(boolean isVisible);
	public void setClickable(boolean isClickable);
	/**
	 * The interface fixes no unit or range for either size, so an implementation that computes a
	 * ratio must guard against a zero total.
	 */
	public void showProgress(int currentSize, int totalSize);
	public void showProgressMessage(int currentSize,int totalSize,String message);
	public void showRetry();
	public void setLoading(boolean isLoading);
}
