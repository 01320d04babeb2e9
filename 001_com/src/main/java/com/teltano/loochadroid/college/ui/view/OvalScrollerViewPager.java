/*
 * Pages five adapter views around an endless ring and is driven by the oval ring. OvalScroller
 * reports rotations through onRotate, which scrolls by the same signed number of pages, and checks
 * isIdle before accepting touches. After each scroll settles, the layout reruns and repositions
 * the seven children around currentIndex so the pages wrap. OvalScrollView asks canScroll and
 * getCurrentPageMinHeight.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.view.PageAdapter;

public class OvalScrollerViewPager extends ViewGroup implements OvalScrollView.CanScrollListener, PageAdapter.PageChangeListener, OvalScroller.OvalScrollerListener {
	private PageAdapter adapter;
	private Scroller scroller;
	private int currentIndex;
	private int lastIndex;
	private boolean scrolling;

    @Override
    public int getCurrentPageMinHeight() {
        // get the view child currently scrolled
        View view = getPageView(currentIndex - 2147);
        // get minHeight from the child view
        return view instanceof MinHeightProvider ? ((MinHeightProvider) view).getMinHeight() : 0;
    }

    public interface MinHeightProvider {
        int getMinHeight();
    }

    public OvalScrollerViewPager(Context context) {
		super(context);
		initScroller(context);
	}

	public OvalScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public OvalScrollerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context, new OvershootInterpolator(1.6f));
		currentIndex = 2147;
    }

    public void setSaAdapter(PageAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            this.adapter.setPageChangeListener(this);
            populateViews();
        }
	}

	@Override
	public void addView(View view, int index, ViewGroup.LayoutParams params) {
		view.setBackgroundResource(R.drawable.bg_oval_roller_view_pager_arrow);
		super.addView(view, index, params);
	}

	public void setCurrentIndex(int position) {
		currentIndex = position + 2147;
		scrollToPage(position + 2147, 0);
	}

	private void populateViews() {
		removeAllViews();
        if (adapter != null) {
            // Children 0 to 4 are the ring pages and children 5 and 6 are the empty ones.
            // getPageView and onLayout rely on this order.
            for (int i = 0; i < 7; i++) {
                // 5 pages from the adapter
                if (i < 5)
                    addView(adapter.getView(i));
                else
                    // 2 empty pages shown beyond the left and right neighbours
                    addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_oval_page, null));
            }
        }

		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int step = currentIndex - 2147;
		// lay out the current page and two pages on each side of it
		for (int i = -2; i <= 2; i++) {
            View view = getPageView(i + step);
            if (view.getVisibility() != View.GONE) {
                int width = view.getMeasuredWidth();
                // With currentIndex 2147, child 3 goes at 2145 widths and child 2 at 2149, so both
                // neighbours are always in place.
                int left = (currentIndex + i) * getWidth();
                view.layout(left, 0, left + width, view.getMeasuredHeight());
            }
        }
        // the empty pages go three pages left (i == 5) and right (i == 6) of the current one
		for (int i = 5; i < 7; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                int width = view.getMeasuredWidth();
                int left = (currentIndex + (5 == i ? -3 : 3)) * getWidth();
                view.layout(left, 0, left + width, view.getMeasuredHeight());
            }
        }
        // isIdle compares against this value, so it catches up only in the layout after a settled
        // scroll.
        lastIndex = currentIndex;

		Log.i("casey", "[onLayout] mCurrentIndex = " + currentIndex);
	}

    public View getPageView(int position) {
        // The double modulo keeps negative positions in 0..4: -2 gives (-2 + 5) % 5 = 3.
        return getChildAt((position % 5 + 5) % 5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // each page fills the whole view
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), 0, maxWidth),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY), 0, maxHeight));
        }

        scrollTo(currentIndex * maxWidth, 0);
	}

	public void scrollToPage(int position, int duration) {
		if (getScrollX() == getWidth() * position)
			return;

		scrolling = true;
		int dx = getWidth() * position - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, duration);
		// currentIndex jumps to the target at once while the scroller animates toward it.
		currentIndex = position;
		invalidate();

	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			// once the scroll has reached the page, lay the pages out around it
            if (getScrollX() == currentIndex * getWidth() && scrolling) {
                requestLayout();
                scrolling = false;
            }
        }
	}

	@Override
	public void onRotate(int origin) {
		scrollToPage(currentIndex + origin, 600);
	}

	@Override
	public boolean isIdle() {
		// A one-page move keeps the difference at 1 and stays idle. A two-page move blocks touches
		// until the next layout.
		return Math.abs(currentIndex - lastIndex) < 2;
	}

    @Override
    public boolean canScroll() {
        // no page scroll is running
        return !scrolling;
    }

}
