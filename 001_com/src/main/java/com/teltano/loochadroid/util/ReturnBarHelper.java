package com.teltano.loochadroid.util;

import android.view.View;
import android.widget.AbsListView;

/**
 * A "back to top" bar over a list: shown once the fourth row or a later one is the first visible,
 * and a tap on it returns the list to its first row.
 */
public class ReturnBarHelper implements AbsListView.OnScrollListener {
    private View returnBar;

    public void attach(final AbsListView listView, View returnBar) {
        this.returnBar = returnBar;
        returnBar.setVisibility(View.GONE);
        returnBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        returnBar.setVisibility(firstVisibleItem > 2 ? View.VISIBLE : View.GONE);
    }
}
