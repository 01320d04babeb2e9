package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An expandable list as tall as all its rows, for use inside a scrolling parent.
 */
public class ExpandListViewForWrapHeight extends ExpandableListView {

    public ExpandListViewForWrapHeight(Context context) {
        super(context);
    }

    public ExpandListViewForWrapHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandListViewForWrapHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
