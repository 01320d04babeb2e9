/*
 * A StaggeredGridLayoutManager whose item-change callbacks and child layout run inside try/catch,
 * so an exception from the superclass never reaches the RecyclerView.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class WrapStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public WrapStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * Exceptions here and in the removed, moved and updated callbacks are dropped without logging,
     * so adapter change notifications return normally and nothing records the failure.
     */
    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        try {
            super.onItemsAdded(recyclerView,positionStart,itemCount);
        }catch ( Exception e){

        }
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        try {
            super.onItemsRemoved(recyclerView,positionStart,itemCount);
        }catch ( Exception e){

        }
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        try {
            super.onItemsMoved(recyclerView,from,to,itemCount);
        }catch ( Exception e){

        }
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount, Object payload) {
        try {
            super.onItemsUpdated(recyclerView,positionStart,itemCount,payload);
        }catch (Exception e){

        }
    }

    /**
     * Unlike the item callbacks, a layout failure prints its stack trace, and the layout pass ends
     * with whatever the superclass had done before it threw.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

		try {
			super.onLayoutChildren(recycler, state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
