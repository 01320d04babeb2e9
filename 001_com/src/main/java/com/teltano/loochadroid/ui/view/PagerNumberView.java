/*
 * Row of page indicator images, centred in a LinearLayout. setPageCount builds one ImageView per
 * page and selects the first. setCurrentPager then swaps the selected and unselected drawables to
 * mark the current page. The drawables and the indicator size and margin come from styled
 * attributes or from defaults, and are converted to pixels once, at construction.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.ConvertUtil;

public class PagerNumberView extends LinearLayout {

    private int selectedIndicatorRes = R.drawable.ic_indicator_new_selected;
    private int unselectedIndicatorRes = R.drawable.ic_indicator_new_unselected;
    /**
     * Defaults used when no attribute overrides them; all three are passed to convertDpToPixel at
     * construction.
     */
    private int indicatorWidth = 8;
    private int indicatorHeight = 4;
    private int indicatorMargin = 1;

    private SparseArray<ImageView> indicatorViews;
    private int pageCount = 0;

    public PagerNumberView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PagerNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Without attrs the defaults are kept. Either way, all three size values then go through
     * ConvertUtil.convertDpToPixel, so the fields hold pixel values once construction is done.
     */
    private void initAttributes(Context context, AttributeSet attrs ){
        if(attrs != null){
            Theme theme = context.getTheme();
            TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.PagerNumberView,
                    0, 0);
            try {
                selectedIndicatorRes = a.getResourceId(R.styleable.PagerNumberView_selectedIndicator,
                        selectedIndicatorRes);
                unselectedIndicatorRes = a.getResourceId(R.styleable.PagerNumberView_unselectedIndicator,
                        unselectedIndicatorRes);
                indicatorWidth = (int)a.getDimension(R.styleable.PagerNumberView_indicatorWidth,
                        indicatorWidth);
                indicatorHeight = (int)a.getDimension(R.styleable.PagerNumberView_indicatorHeight,
                        indicatorHeight);
                indicatorMargin = (int)a.getDimension(R.styleable.PagerNumberView_indicatorMargin,
                        indicatorMargin);
            }finally {
                // Recycling sits in finally, so the TypedArray is released even if one of the
                // lookups throws.
                a.recycle();
            }
        }
        indicatorWidth = ConvertUtil.convertDpToPixel(indicatorWidth);
        indicatorHeight = ConvertUtil.convertDpToPixel(indicatorHeight);
        indicatorMargin = ConvertUtil.convertDpToPixel(indicatorMargin);
    }

    public void setPageCount(int pageCount){
        // Nothing happens when the count is unchanged, so a first call with 0 leaves
        // indicatorViews null. Any other count discards the old indicators and rebuilds them.
        if(this.pageCount != pageCount){
            if(indicatorViews == null){
                indicatorViews = new SparseArray<ImageView>();
            }else{
                indicatorViews.clear();
            }
            removeAllViews();
            setGravity(Gravity.CENTER);
            this.pageCount = pageCount;
            // A count of 0 or 1 leaves the row empty. E.g. 3 pages gives three views, each
            // indicatorWidth wide with indicatorMargin on both sides, and the first one selected.
            if(pageCount > 1){
                ImageView indicatorView = null;
                for(int i = 0; i < pageCount; i++ ){
                    indicatorView = new ImageView(getContext());
                    indicatorView.setScaleType(ScaleType.FIT_CENTER);
                    indicatorView.setImageResource(unselectedIndicatorRes);
                    indicatorViews.put(i, indicatorView);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
                    lp.setMargins(indicatorMargin, 0, indicatorMargin, 0);
                    addView(indicatorView, lp );
                }
                setCurrentPager(0);
            }
        }
    }

    /**
     * The index matches the SparseArray keys 0 to pageCount-1, and an index outside that range
     * leaves every indicator unselected. Nothing happens before the first rebuild. E.g. with 3
     * pages, 1 marks the middle indicator.
     */
    public void setCurrentPager(int currentPage){
        if(indicatorViews != null ){
            ImageView indicatorView = null;
            for(int i = 0; i < indicatorViews.size(); i++){
                indicatorView = indicatorViews.get(i);
                if(i == currentPage){
                    indicatorView.setImageResource(selectedIndicatorRes);
                }else{
                    indicatorView.setImageResource(unselectedIndicatorRes);
                }
            }
        }
    }
}
