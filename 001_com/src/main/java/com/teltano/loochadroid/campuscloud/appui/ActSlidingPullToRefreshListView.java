/*
 * An activity base for list-type pull-to-refresh views that registers itself as the list's scroll
 * listener and passes every scroll callback to the onContentScroll hook for subclasses.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * @param <VIEW> 下拉控件类型
 */
public abstract class ActSlidingPullToRefreshListView<P extends BasePresenter<? extends ListLoadingView>, VIEW extends AbsListView>
		extends ActSlidingPullToRefreshBase<P, VIEW> implements AbsListView.OnScrollListener {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Only adapter-view controls take an AbsListView scroll listener, so other control types
		// get none.
		if (pullRefreshView != null && pullRefreshView instanceof PullToRefreshAdapterViewBase) {
			((PullToRefreshAdapterViewBase)pullRefreshView).setOnScrollListener(this);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// List positions are dropped; the hook only learns that a scroll happened.
		onContentScroll();
	}

	/**
	 * Called as the list scrolls.
	 */
	protected void onContentScroll() {
	}
}
