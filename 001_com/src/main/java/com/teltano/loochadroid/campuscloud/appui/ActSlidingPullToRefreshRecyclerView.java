/*
 * An activity base for RecyclerView pull-to-refresh controls that attaches a scroll listener after
 * the base setup and passes its state changes and scroll deltas to two empty hooks that subclasses
 * may override.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * @param <VIEW> 下拉控件类型
 */
public abstract class ActSlidingPullToRefreshRecyclerView<P extends BasePresenter<? extends ListLoadingView>, VIEW extends ViewGroup>
		extends ActSlidingPullToRefreshBase<P, VIEW> {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, because the control exists only after the base class creates
		// it; other control types get no listener.
		if (pullRefreshView != null && pullRefreshView instanceof PullToRefreshRecyclerView) {
			((PullToRefreshRecyclerView)pullRefreshView).setOnScrollListener(scrollListener);
		}

	}

	/**
	 * Created as a field, so it already exists when onCreate registers it; each callback passes
	 * its arguments straight on to the matching hook.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			onRecyclerScrollStateChanged(recyclerView,newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			onRecyclerScrolled(recyclerView, dx, dy);
		}
	};

	public void onRecyclerScrolled(RecyclerView view,int dx, int dy){
		
	}

	public void onRecyclerScrollStateChanged(RecyclerView recyclerView, int newState){

	}
}
