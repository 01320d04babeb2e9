/*
 * Horizontal pager that follows the oval carousel: each rotation request scrolls it by the same
 * number of pages with an overshoot animation. Pages lie on a virtual strip where logical page 0
 * sits at Integer.MAX_VALUE / 1000000, so moving left from page 0 stays at positive positions.
 * Five adapter views are reused around the current page, with two blank pages three pages away.
 * onLayout repositions them whenever currentIndex differs from the last laid-out index, and
 * computeScroll requests that layout once a scroll settles.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.PageAdapter;

public class OvalScrollerViewPager extends ViewGroup implements
		OvalScrollView.CanScrollListener, OvalScroller.OnScrollListener,
		PageAdapter.PageListener {
	private PageAdapter adapter;
	private int layoutedIndex;
	private int currentIndex;
	private Scroller scroller;
	private OnPageChangedListener pageChangedListener;
	private boolean scrolling;

	public OvalScrollerViewPager(Context context) {
		super(context);
		initScroller(context);
	}

	public OvalScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public OvalScrollerViewPager(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context, new OvershootInterpolator(1.6f));
		currentIndex = Integer.MAX_VALUE / 1000000;
	}

	public void setOnPageChangedListener(OnPageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}

	public void setSaAdapter(PageAdapter adapter) {
		if (null != adapter) {
			this.adapter = adapter;
			this.adapter.setPageListener(this);
			populateViews();
		}
	}

	@Override
	public void addView(View view, int index, LayoutParams params) {
		// Every child, blank pages included, gets the arrow background.
		view.setBackgroundResource(R.drawable.bg_oval_roller_view_pager_arrow);
		super.addView(view, index, params);
	}

	public void setCurrentIndex(int idx) {
		currentIndex = idx + Integer.MAX_VALUE / 1000000;
		scrollToPage(idx + Integer.MAX_VALUE / 1000000, 0);
	}

	private void populateViews() {
		removeAllViews();
		if (null != adapter) {
			// Children 0 to 4 must be the adapter's first five views, because getPageView maps
			// pages onto them modulo 5; children 5 and 6 are blank.
			for (int i = 0; i < 7; i++) {
				if (i < 5) {
					addView(adapter.getView(i));
				} else {
					addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_oval_page, null));
				}
			}
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i("OvalPager", "[onLayout] mCurrentIndex = " + currentIndex);
		if (layoutedIndex != currentIndex) {
			int index = currentIndex - Integer.MAX_VALUE / 1000000;
			// Places the pages from two left to two right of the current one at their virtual x
			// and reports each offset. Example: currentIndex 2148 (logical 1), i = −2 gives page
			// −1, child (−1 % 5 + 5) % 5 = 4, at x = 2146 × width.
			for (int i = -2; i <= 2; i++) {
				View child = getPageView(i + index);
				if (child.getVisibility() != GONE) {
					int width = child.getMeasuredWidth();
					int left = ((i + currentIndex) * getWidth());
					child.layout(left, 0, left + width, child.getMeasuredHeight());

					if (pageChangedListener != null) {
						pageChangedListener.onPageLayout(child, i);
					}
				}
			}
			for (int i = 5; i < 7; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					int width = child.getMeasuredWidth();
					// Blank pages go three pages left and right, just beyond the reused ones.
					int left = (currentIndex + (5 == i ? -3 : 3)) * getWidth();
					child.layout(left, 0, left + width, child.getMeasuredHeight());
				}
			}
			layoutedIndex = currentIndex;
			Log.i("OvalPager", "[onLayout] mCurrentLayoutedIndex = " + layoutedIndex);
		} else {
			// Same index as the last layout: only the current page is laid out again.
			View child = getPageView(currentIndex - Integer.MAX_VALUE / 1000000);
			if (child.getVisibility() != GONE) {
				int width = child.getMeasuredWidth();
				int left = currentIndex * getWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
			}
		}
	}

	public View getPageView(int index) {
		// The double modulo maps negative pages into 0 to 4.
		return getChildAt((index % 5 + 5) % 5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, height));
		}
		// Keeps the scroll offset on the current page after a size change.
		scrollTo(currentIndex * width, 0);
	}

	public void scrollToPage(int page, int duration) {
		// currentIndex changes at once while the Scroller animates; layoutedIndex lags until
		// computeScroll requests a layout.
		if (getScrollX() != getWidth() * page) {
			scrolling = true;
			int dest = page * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, dest, 0, duration);
			currentIndex = page;
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (getScrollX() == currentIndex * getWidth() && scrolling) {
			requestLayout();
			scrolling = false;
		}
	}

	@Override
	public void onScrollRequested(int steps) {
		scrollToPage(currentIndex + steps, 600);
	}

	@Override
	public boolean canScroll() {
		// True while the target is at most one page from the last layout, so later gestures are
		// refused until that layout catches up.
		return Math.abs(currentIndex - layoutedIndex) < 2;
	}

	@Override
	public boolean isPageScrollIdle() {
		return !scrolling;
	}

	@Override
	public int getCurrentPageMinHeight() {
		View view = getPageView(currentIndex - Integer.MAX_VALUE / 1000000);
		// Zero when the current page is not a MinHeightProvider.
		return view instanceof MinHeightProvider ? ((MinHeightProvider) view).getMinHeight() : 0;
	}

	public interface OnPageChangedListener {
		void onPageLayout(View child, int index);
	}

	public interface MinHeightProvider {
		int getMinHeight();
	}
}
