/*
 * Shows a centered row of page-indicator dots, one weighted ImageView per page, keyed by position
 * in pageViews. Call setIcons before setPageCount, because the rebuild paints every dot with
 * normalIconRes and then highlights page 0 from pageIcons. setCurrentPager gives the selected dot
 * its own icon and resets the others.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * Description:单个页面导航的View
 */
public class PagerIndexView extends LinearLayout {
    private SparseArray<View> pageViews;
    /**
     * Needs an entry for each position passed to setCurrentPager; setPageCount(3) already reads
     * pageIcons[0].
     */
    private int[] pageIcons;

    private int normalIconRes;

    /**
     * In dp; converted to pixels on each rebuild.
     */
    private int dotMargin = 2;
    private int pageCount = 0;

    public PagerIndexView(Context context) {
        super(context);
        initView(context, null);
    }

    public PagerIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
    }

    /**
     * The same count returns early without a rebuild. A count of 0 or 1 clears all dots.
     */
    public void setPageCount(int count) {
        if(this.pageCount == count){
            return;
        }
        if (pageViews == null) {
            pageViews = new SparseArray<>();
        } else {
            pageViews.clear();
        }
        removeAllViews();
        setGravity(Gravity.CENTER);
        // With dotMargin 2, each dot gets 2dp on each side, leaving 4dp between neighbours.
        int margin = ConvertUtil.convertDpToPixel(dotMargin);
        this.pageCount = count;
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(normalIconRes);
                pageViews.put(i, imageView);
                LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.setMargins(margin, 0, margin, 0);
                addView(imageView, layoutParams);
            }
            // Highlights the first page right after the dots are rebuilt.
            setCurrentPager(0);
        }
    }

    public void setCurrentPager(int position) {
        if (pageViews != null) {
            // A position outside 0..size-1 matches no dot, so every dot shows the normal icon.
            for (int i = 0; i < pageViews.size(); i++) {
                View pageView = pageViews.get(i);
                if (i == position) {
                    ((ImageView)pageView).setBackgroundResource( pageIcons[position]);
                } else {
                    ((ImageView)pageView).setBackgroundResource(normalIconRes);
                }
            }
        }
    }

    /**
     * Icons set later reach existing dots only on the next setCurrentPager call.
     */
    public void setIcons(int normal, int[] icons) {
        this.pageIcons = icons;
        this.normalIconRes = normal;
    }
}
