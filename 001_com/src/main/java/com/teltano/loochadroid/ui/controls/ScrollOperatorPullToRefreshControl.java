package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull-to-refresh list whose host drives the loading (refreshIfNeeded) and hears when a load
 * starts and ends (RefreshListener). The head view may begin with a bar that the list keeps just
 * above its top (the hidden bar), and when isScrollOperatorEnabled the subclass is told which way
 * the user scrolls (onScrollUp, onScrollDown).
 */
public abstract class ScrollOperatorPullToRefreshControl extends AbstractControlPullToRefresh {

    /** Told when a load from the first page starts and when a load has finished. */
    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshComplete();
    }

    protected RefreshListener refreshListener;
    /**
     * Set by the host's last refreshIfNeeded: whether new data should be shown from the top when
     * the first page arrives.
     */
    protected boolean loadNew = false;
    private int lastFirstVisibleItem = -1;
    private int lastFirstItemTop;

    public ScrollOperatorPullToRefreshControl(Context context) {
        super(context);
    }

    public ScrollOperatorPullToRefreshControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Called by the host when the list is shown or asked for more: loads the first page.
     */
    public void refreshIfNeeded(boolean loadMore, boolean loadNew) {
        this.loadNew = loadNew;
        startUpdate("0");
    }

    /** The next, older page. */
    public void loadNextPage() {
        startUpdate("1");
    }

    public boolean isScrollOperatorEnabled() {
        return false;
    }

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    /**
     * Height of the bar at the top of the head view that stays hidden above the list's top; none
     * by default.
     */
    protected int getHiddenBarHeight() {
        return 0;
    }

    /**
     * Top of the head view (the last list header) relative to the list; 0 while it is scrolled out
     * of sight or there is none.
     */
    protected int getRealHeadViewTop() {
        if (listView == null || listView.getHeaderViewsCount() == 0) {
            return 0;
        }
        int headIndex = listView.getHeaderViewsCount() - 1;
        View head = listView.getChildAt(headIndex - listView.getFirstVisiblePosition());
        return head != null ? head.getTop() : 0;
    }

    /**
     * Puts the head view back where only its hidden bar is above the list's top.
     */
    protected void adjustHiddenBar() {
        if (listView != null && listView.getHeaderViewsCount() > 0) {
            listView.setSelectionFromTop(listView.getHeaderViewsCount() - 1, -getHiddenBarHeight());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (!isScrollOperatorEnabled() || view.getChildCount() == 0) {
            return;
        }
        int top = view.getChildAt(0).getTop();
        // The content moves up when a later row comes first, or the same row's top goes up.
        if (lastFirstVisibleItem != -1) {
            if (firstVisibleItem > lastFirstVisibleItem
                    || (firstVisibleItem == lastFirstVisibleItem && top < lastFirstItemTop)) {
                onScrollUp();
            } else if (firstVisibleItem < lastFirstVisibleItem
                    || (firstVisibleItem == lastFirstVisibleItem && top > lastFirstItemTop)) {
                onScrollDown();
            }
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastFirstItemTop = top;
    }
}
