package com.teltano.loochadroid.util;

import android.view.View;
import android.widget.AbsListView;

/**
 * A bar over a list (the top-ten pages' bottom buttons): it steps aside while the list scrolls and
 * returns when the list stops, if it was showing when the scroll began. Its host shows or hides it
 * otherwise.
 */
public class ReturnBarHelper implements AbsListView.OnScrollListener {
    private View returnBar;
    private boolean hidden;

    public void attach(final AbsListView listView, View returnBar) {
        this.returnBar = returnBar;
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (hidden) {
                hidden = false;
                returnBar.setVisibility(View.VISIBLE);
            }
        } else if (returnBar.getVisibility() == View.VISIBLE) {
            hidden = true;
            returnBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
