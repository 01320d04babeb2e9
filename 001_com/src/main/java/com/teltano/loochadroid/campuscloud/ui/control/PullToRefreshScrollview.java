/*
 * Wraps a LazyScrollView in a pull-to-refresh view that can be pulled vertically at either end.
 * The base class gets the inner view from createRefreshableView. The ready checks read that view's
 * scroll offset: a pull from the start is allowed at the top, and a pull from the end is allowed
 * at or past the bottom.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.ui.view.LazyScrollView;

/**
 * 下拉刷新的ScrollView
 * 
 */
public class PullToRefreshScrollview extends PullToRefreshBase {

    /**
     * Assigned in createScrollView while the super constructor runs; because it has no
     * initializer, it is not reset to null when this class's own field setup runs afterwards.
     */
    private LazyScrollView scrollView;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    public PullToRefreshScrollview(Context context) {
        super(context);
        init();
    }

    public PullToRefreshScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshScrollview(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

    private void init() {
        // Keeps the content scrollable while a refresh is in progress.
        setDisableScrollingWhileRefreshing(false);
    }

    public void setWaterfallLoading(int loadingId) {
		getHeaderLayout().setWaterfallLoading(loadingId);
	}

    @Override
    public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    protected LazyScrollView createScrollView(Context context, AttributeSet attrs) {
        scrollView = new LazyScrollView(context, attrs);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isScrolledToBottom();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isScrolledToTop();
    }

    protected boolean isScrolledToTop() {
        return ((LazyScrollView) getRefreshableView()).getScrollY() == 0;
    }

    protected boolean isScrolledToBottom() {
        LazyScrollView lazyScrollView = (LazyScrollView) getRefreshableView();
        View scrollViewChild = lazyScrollView.getChildAt(0);
        if (null != scrollViewChild) {
            // Compares the scroll offset with the child's height minus this view's height: a
            // 2000px child in an 800px view counts as the bottom once scrollY reaches 1200.
            return ((LazyScrollView) getRefreshableView()).getScrollY() >= (scrollViewChild.getHeight() - this.getHeight());
        }
        // An empty scroll view never reports the bottom, so a pull from the end cannot start.
        return false;
    }
}
