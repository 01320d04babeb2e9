/*
 * Ad banner that pages through ads in a ViewPager backed by AdPagerAdapter, with an optional
 * page-number indicator. Its height is its width times a scale ratio. Auto-scroll runs through a
 * Handler loop: message 1 reads how long the current ad should stay and queues message 2 after
 * that delay. Message 2 moves the pager on by one item, and the page change calls startAutoScroll,
 * which queues message 1 again. The adapter reports count changes through onCountChanged while
 * this view is registered as its listener, and start/stop attach and detach that listener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.appui.view.AdViewPager;
import com.teltano.loochadroid.ui.adapter.AdPagerAdapter;
import com.teltano.loochadroid.ui.view.PagerNumberView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdViewNew extends RelativeLayout implements ViewPager.OnPageChangeListener,
		AdPagerAdapter.OnDataChangedListener {
	AdViewPager adPager;
	PagerNumberView pagerNumberView;
	Handler handler;
	AdPagerAdapter adAdapter;
	/**
	 * Height-to-width ratio used by onMeasure; the default equals 9/32, so a width of 1080 px
	 * gives a height of 303 px after truncation.
	 */
	private float scale = 0.28125f;
	public AdViewNew(Context context) {
		super(context);
		initView(context, null);
	}

	public AdViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public AdViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_ad_view, this);
		adPager = (AdViewPager) findViewById(R.id.ad_pager);
		pagerNumberView = (PagerNumberView) findViewById(R.id.id_campus_pager);
		adPager.setOnPageChangeListener(this);
		adAdapter = new AdPagerAdapter(context);
		adAdapter.setDataChangedListener(this);
		adPager.setAdapter(adAdapter);
		// The handler holds the view only weakly; see AdSwitchHandler.
		handler = new AdSwitchHandler(this);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleImageView);
			if (a != null) {
				// The first two integers of the SimpleImageView styleable are read as width and
				// height parts of the ratio; for example, 16 and 9 give 9/16 = 0.5625. A value of
				// 1 or less in either leaves the default.
				int scaleX = a.getInteger(0, 0);
				int scaleY = a.getInteger(1, 0);
				if (scaleX > 1 && scaleY > 1) {
					scale = (scaleY * 1.0f) / scaleX;
				}

				a.recycle();
			}
		}
	}

	/**
	 * After release the handler is null, so later start/stop calls skip their handler steps and
	 * the loop cannot restart.
	 */
	public void release() {
		if(handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		adAdapter.setDataChangedListener(null);
		adAdapter.clear();
	}

	public void setScale(float scale){
		this.scale = scale;
	}

	public void setPagerNumberVisible(boolean b) {
		if (b) {
			pagerNumberView.setVisibility(VISIBLE);
			int count = adAdapter.getDataCount();
			pagerNumberView.setPageCount(count);
			if (count > 0) {
				// Pager items can be far beyond the data count (item 1000 is used in
				// onCountChanged), so the item is reduced modulo the count; item 1000 with 3 ads
				// gives indicator 1.
				int index = adPager.getCurrentItem() % count;
				pagerNumberView.setCurrentPager(index<0?index+count:index);
			}

		} else {
			pagerNumberView.setVisibility(GONE);
		}
	}

	public void setAdDatas(List adDatas) {
		// A null or empty list is ignored and the adapter keeps its previous data.
		if(adDatas!=null && !adDatas.isEmpty()){
			this.adAdapter.setData(adDatas);
		}
	}

	public AdPagerAdapter getAdAdapter(){
		return this.adAdapter;
	}
	public void setEventName(String value) {
	    this.adAdapter.setEventName(value);
    }
	public void startAutoScroll() {
		// Scrolling starts only with more than one ad. stopAutoScroll clears pending messages so
		// that only one loop runs. It also detaches the data listener, which is why the listener
		// is attached again on the next step.
		if (adAdapter.getDataCount() > 1) {
			stopAutoScroll();
			if (handler != null)
				handler.sendEmptyMessage(1);
		}
		adAdapter.setDataChangedListener(this);

	}

	public void stopAutoScroll() {
		if (handler != null) {
			if (handler.hasMessages(1))
				handler.removeMessages(1);
			if (handler.hasMessages(2))
				handler.removeMessages(2);
			// This clears every queued message, including the two types removed just above.
			handler.removeCallbacksAndMessages(null);
		}
		if(adAdapter!=null){
			adAdapter.setDataChangedListener(null);
			adAdapter.clearViewCache();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height from the parent is ignored: the height is always exactly the width times
		// scale.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * scale), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		if (pagerNumberView.getVisibility() == VISIBLE) {
			int count = adAdapter.getDataCount();
			if (count > 0) {
				int index = position % count;
				pagerNumberView.setCurrentPager(index<0?index+count:index);
			}
		}
        // Restarting here begins a fresh timer for the newly selected ad.
        startAutoScroll();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging or settling stops auto-scroll and detaches the data listener. Both resume in
		// onPageSelected and again once the pager is idle.
		if (state != ViewPager.SCROLL_STATE_IDLE) {
			stopAutoScroll();
		} else {
			startAutoScroll();
		}
	}

	@Override
	public void onCountChanged(int oldCount, int currentCount) {
		if (pagerNumberView.getVisibility() == VISIBLE)
			pagerNumberView.setPageCount(currentCount);
		if (oldCount < 2 && currentCount>1) {
			// When the ad count grows from 0 or 1 to more, the pager jumps to item 1000; with 4
			// ads this maps to indicator 1000 % 4 = 0, the first ad.
			adPager.setCurrentItem(1000);
		} else if (oldCount > 1 && currentCount == 1) {
			adPager.setCurrentItem(0);
		}
	}

	/**
	 * Static with a weak reference so that delayed messages do not keep the view strongly
	 * reachable; a message that arrives after the view is collected does nothing.
	 */
	static class AdSwitchHandler extends Handler {
		private WeakReference<AdViewNew> viewRef;

		public AdSwitchHandler(AdViewNew view) {
			viewRef = new WeakReference<AdViewNew>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			AdViewNew view = viewRef.get();
			if (view == null)
				return;
			switch (msg.what) {
				case 1:
					// 延迟切换
					IAdData adData = view.adAdapter.getCurrentData();
					// The delay is the current ad's remaining time. A missing ad or a time of zero
					// or less falls back to 5000 ms.
					long duration;
					if (adData != null)
						duration = adData.getRemainTime();
					else
						duration = 5000;
					if (duration <= 0)
						duration = 5000;
					sendEmptyMessageDelayed(2, duration);
					break;
				case 2:
					int cur = view.adPager.getCurrentItem();
					// Animated step to the next item; the resulting onPageSelected queues message
					// 1, which keeps the loop going.
					view.adPager.setCurrentItem(cur + 1, true);
					break;
			}
		}
	}

    public void setAdvPosition(int position){
        if (adAdapter!=null){
            adAdapter.setAdvPosition(position);
        }
    }
}
