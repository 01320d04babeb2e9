package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    /** The header's loading layout, which a screen may make clickable to refresh. */
    public LoadingLayout getHeadLoadingLayout() {
        return getHeaderLayout();
    }

    /**
     * Implemented by the list inside: a row that slides open tells the list when a touch goes down
     * on it.
     */
    public interface OnTouchDownListener {
        void onTouchDown(View item);
    }

    static class InternalListView extends ListView implements OnTouchDownListener {
        /** The row that the current gesture started on, if it reported itself. */
        View touchDownItem;

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onTouchDown(View item) {
            touchDownItem = item;
        }
    }
}
