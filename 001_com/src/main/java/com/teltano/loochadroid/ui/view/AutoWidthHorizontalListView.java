/*
 * Sizes a horizontal list so that its width equals the adapter's item count times a fixed item
 * width, capped at the screen width minus a right margin. Height follows the parent's spec
 * unchanged. The item width and margin come from styled attributes, dp defaults or the setters,
 * and onMeasure reads them on every measure pass.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.CommonTextUtils;

/**
 * 高度固定，宽度根据item数量自适应的listview
 */
public class AutoWidthHorizontalListView extends HorizontalListView {

    private int maxWidth;
    private int itemWidth;

    public AutoWidthHorizontalListView(Context context) {
        super(context);
        maxWidth = LoochaApplication.getScreenWidth() - CommonTextUtils.dpToPx(context, 100);
        itemWidth = CommonTextUtils.dpToPx(context, 40);
    }

    public AutoWidthHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoWidthHorizontalListView);
            // Attribute index 1 is the right margin (default 100dp) and index 0 is the item width
            // (default 40dp).
            maxWidth = LoochaApplication.getScreenWidth() - typedArray.getDimensionPixelOffset(1, CommonTextUtils.dpToPx(context, 100));
            itemWidth = typedArray.getDimensionPixelOffset(0, CommonTextUtils.dpToPx(context, 40));
            typedArray.recycle();
        }
    }

    /**
     * The argument is subtracted as given, in pixels, whereas setItemSize converts its argument
     * from dp.
     */
    public void setMinMaginRight(int minMarginRight){
        int minMarginRightDp = minMarginRight;
        maxWidth = LoochaApplication.getScreenWidth() - minMarginRightDp;
    }

    /**
     * @param width dp
     */
    public void setItemSize(int width){
        itemWidth = CommonTextUtils.dpToPx(getContext(),width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at 1080px screen and density 3: itemWidth is 120 and maxWidth is 1080 - 300 =
        // 780. Five items give 600px, and ten give 1200, capped to 780. With no adapter the width
        // is 0, and the parent's width spec is always replaced by EXACTLY.
        int width = 0;
        if(getAdapter() != null){
            width = getAdapter().getCount() * itemWidth;
        }
        if(width > maxWidth){
            width = maxWidth;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
