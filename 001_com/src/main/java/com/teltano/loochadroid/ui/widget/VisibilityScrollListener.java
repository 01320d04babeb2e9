/*
 * Shows or hides a target view depending on how far an AbsListView has scrolled, and passes every
 * scroll callback on to an optional wrapped listener. onScroll makes the target VISIBLE once the
 * index of the first visible item reaches the threshold and INVISIBLE before that, but only while
 * toggling is enabled. setVisibilityEnabled can switch toggling off at any time without stopping
 * the forwarding. onDraw draws nothing.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.teltano.loochadroid.f.ListOverlayDrawer;

public class VisibilityScrollListener implements AbsListView.OnScrollListener,ListOverlayDrawer {

    private Context context = null;
    private View target = null;
    private ViewGroup container = null;
    private ViewGroup headerContainer = null;
    private AbsListView.OnScrollListener scrollListener = null;
    private View headerView = null;
    private View footerView = null;
    private View emptyView = null;
    private int headerCount = 0;
    private int position = 0;
    private int threshold = 0;
    private boolean visibilityEnabled = true;
    
    public VisibilityScrollListener(Context context, View target,ViewGroup container, int headerCount,int position, int threshold) {
        this(context,target,container,headerCount,position,threshold,null);
    }

    public VisibilityScrollListener(Context context, View target,ViewGroup container, int headerCount,int position, int threshold, AbsListView.OnScrollListener listener) {
        // Stores the application context instead of the caller's context, so this listener never
        // keeps an Activity reachable.
        this.context = context.getApplicationContext();
        this.target = target;
        this.container = container;
        this.headerCount = headerCount;
        this.position = position;
        this.threshold = threshold;
        this.scrollListener = listener;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no child views or no container, this returns before toggling and also before
        // forwarding, so the wrapped listener misses these calls.
        if (listView.getChildCount() == 0 || container == null) {
            return;
        }
        if (visibilityEnabled){
            // Example with threshold 3: firstVisibleItem 2 sets INVISIBLE, which keeps the view's
            // layout space, and 3 or more sets VISIBLE.
            if (threshold <= firstVisibleItem) {
                target.setVisibility(View.VISIBLE);
            } else {
                target.setVisibility(View.INVISIBLE);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
    @Override
    public void onDraw(Canvas view) {
    }

    /**
     * Passing false leaves the target at whatever visibility it last had; onScroll still forwards
     * to the wrapped listener.
     */
    public void setVisibilityEnabled(boolean visibilityEnabled){
        this.visibilityEnabled = visibilityEnabled;
    }
}
