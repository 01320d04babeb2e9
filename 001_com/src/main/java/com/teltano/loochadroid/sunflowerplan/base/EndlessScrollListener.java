package com.teltano.loochadroid.sunflowerplan.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once, when a downward scroll shows the list's last item; asks again only
 * after the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int page = 0;
    private int requestedAt = -1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        int count = layoutManager.getItemCount();
        if (count > requestedAt && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            requestedAt = count;
            onLoadMore(++page);
        }
    }

    /** page counts the requests from 1. */
    public abstract void onLoadMore(int page);
}
