// Stand-in for the horizontal list library com.liu.hz.view (unpublished, not served by any registry):
// a row of tabs that share the width, at most a given number in one window; more tabs scroll.
package com.liu.hz.view;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalTabView extends AbsHorizontalListView {

    private int maxCountOneWindow = 4;

    public HorizontalTabView(Context context) {
        super(context);
    }

    public HorizontalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxCountOneWindow(int count) {
        maxCountOneWindow = Math.max(1, count);
        requestLayout();
    }

    @Override
    protected Integer fixedItemWidth(int listWidth) {
        int shown = Math.max(1, Math.min(getCount(), maxCountOneWindow));
        return Math.max(0, (listWidth - getDividerWidth() * (shown - 1)) / shown);
    }
}
