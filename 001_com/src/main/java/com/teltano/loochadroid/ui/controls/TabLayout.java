/*
 * A RelativeLayout with a title view and a tab indicator, whose ids come from styled attributes.
 * onMeasure derives a size, referenceData, from the measure spec, then uses it to set the title's
 * width and the text size of the title's TextView children before normal measuring. setTab makes
 * the indicator visible and moves it with a bounce animation to the vertical centre of slot
 * tabIndex out of tabNumber equal slots. setTabNumber has to supply a non-zero count first, or the
 * offset is not finite.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.StyleableResources;

public class TabLayout extends RelativeLayout {
    private int titleViewId;
    private int tabViewId;
    private float referenceData;

    private int measuredHeight;
    private int measuredWidth;
    private float tabOffsetX;
    private float tabOffsetY;
    private int tabNumber;
    private Interpolator interpolator;
    private TranslateAnimation moveAnimation;

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        init();
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public TabLayout(Context context) {
        super(context);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.Styleable.TabLayout);

        // Attribute index 0 holds the title view id and index 1 the tab view id. Either one
        // defaults to -1 when missing.
        this.titleViewId = a.getResourceId(0, -1);
        this.tabViewId = a.getResourceId(1, -1);

        a.recycle();
    }


    private void init() {
        // Lets the layout run its own drawing, which a ViewGroup skips by default.
        setWillNotDraw(false);
        interpolator = new BounceInterpolator();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // referenceData only grows from one pass to the next. For a 1080x1920 spec, 1080/4.3 ≈
        // 251.2 plus 1920/8 = 240 gives 491.2, and times 3/7 that is about 210.5. The title then
        // gets width 168 and text size about 57.4.
        referenceData = (float) Math.max(referenceData, ((measuredWidth / 4.3 + measuredHeight / 8) * 3.0 / 7.0));

        View titleView = findViewById(titleViewId);
        View tabView = findViewById(tabViewId);

        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.width = (int) (referenceData * 0.8);
        // Only direct TextView children are resized, and through their Paint rather than
        // setTextSize.
        if (titleView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) titleView;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).getPaint().setTextSize(referenceData * 3 / 11);
                }
            }
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // This runs after super.onMeasure so both measured widths are current. The indicator's
        // centre lands on the title's right edge.
        tabOffsetX = titleView.getMeasuredWidth() - tabView.getMeasuredWidth() / 2.0f;
        setMeasuredDimension(measuredWidth, measuredHeight);

    }


    public void setTabNumber(int tabNumber) {
        this.tabNumber = tabNumber;
    }

    public void setTab(int tabIndex) {
        View tabView = findViewById(tabViewId);
        tabView.setVisibility(VISIBLE);

        float viewHeight = tabView.getMeasuredHeight();

        float previousOffsetY = tabOffsetY;
        // With measuredHeight 1000, tabNumber 4, tabIndex 1 and an indicator 40 tall: 1000*3/8 =
        // 375, minus 20, gives 355.
        tabOffsetY = this.measuredHeight * ((2 * tabIndex) + 1f) / (2 * tabNumber) - (viewHeight / 2);

        // X stays fixed while Y runs from the previous offset to the new one over 750 ms.
        // setFillAfter keeps the indicator at its end position.
        moveAnimation = new TranslateAnimation(tabOffsetX, tabOffsetX, previousOffsetY, tabOffsetY);
        moveAnimation.setDuration(750);
        moveAnimation.setInterpolator(interpolator);
        moveAnimation.setFillAfter(true);
        tabView.startAnimation(moveAnimation);
    }

    public float getReferenceData() {
        return referenceData;
    }
}
