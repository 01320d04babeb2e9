/*
 * A ListView that measures itself tall enough to hold all of its rows, so it can sit inside
 * another scrolling container rather than scrolling on its own.
 */
package com.teltano.loochadroid.circle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestingListView  extends ListView{
    boolean consumed = false;

    public NestingListView(Context context) {
        super(context);
    }
    public NestingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the list take its full height when nested in a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A measure spec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits, and AT_MOST with that bound lets the list measure every row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
