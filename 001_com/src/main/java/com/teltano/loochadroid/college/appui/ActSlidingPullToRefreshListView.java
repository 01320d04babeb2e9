/*
 * Narrows the pull-to-refresh base to AbsListView bodies and makes this activity the list's scroll
 * listener. Each scroll event runs the onListScrolled hook for subclasses. During a fling, image
 * loading tagged with this activity is paused, and any other scroll state resumes it.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;
import com.teltano.loochadroid.picasso.Picasso;

public abstract class ActSlidingPullToRefreshListView<P extends BasePresenter<? extends ListLoadingView>, VIEW extends AbsListView>
        extends ActSlidingPullToRefreshBase<P, VIEW> implements AbsListView.OnScrollListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scroll listener is set through the adapter-view wrapper, so other refresh views get
        // no scroll callbacks.
        if (refreshView != null && refreshView instanceof PullToRefreshAdapterViewBase)
            ((PullToRefreshAdapterViewBase) refreshView).setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScrolled();
    }

    /**
     * Called as the list scrolls.
     */
    protected void onListScrolled() {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        // Only a fling pauses the loading; idle or touch scrolling resumes it right away.
        if(newState == SCROLL_STATE_FLING){
            Picasso.getInstance().pauseTag(this);
        } else {
            Picasso.getInstance().resumeTag(this);
        }
    }
}
