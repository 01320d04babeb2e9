/*
 * Contract for a list screen with loading, empty, retry and message states.
 */
package com.teltano.mvp.view;

public interface ListLoadingView extends IViewDataLoading{
	
	void showLoading();
	
	void hideLoading();
	
	void showEmpty();
	
	void showRetry();
	
	void showMessage(String info);
}
