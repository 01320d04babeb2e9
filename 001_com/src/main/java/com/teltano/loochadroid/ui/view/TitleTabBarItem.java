/*
 * Tab view that inflates a title and a notice dot and shows or hides the dot as a notice observer.
 * getObserverTypes reports the ids in noticeIds, and each status change is posted to the view's
 * message queue, where only the latest pending update runs.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.MessageNoticeManager;

public class TitleTabBarItem extends RelativeLayout implements MessageNoticeManager.NoticeObserver {
	public TextView titleView;
	public TextView pointView;
	public boolean selected;
	public int[] noticeIds;
	private boolean showPoint;
	public TitleTabBarItem(Context context) {
		super(context);
		initView(context);
	}

	public TitleTabBarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TitleTabBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_title_tab_bar_item, this);
		titleView = (TextView) findViewById(R.id.id_text);
		pointView = (TextView) findViewById(R.id.id_point);
	}

	@Override
	public int[] getObserverTypes() {
		// A null noticeIds yields an empty array, so the item observes no notice types.
		return noticeIds == null ? new int[] {} : noticeIds;
	}

	@Override
	public void onStatusChanged(boolean showNotice) {
		setPointVisible(showNotice);
	}

	public void setPointVisible(boolean visible) {
		showPoint = visible;
		// Removing the pending runnable first collapses rapid calls into one update. The runnable
		// reads showPoint when it runs, so the last value set wins.
		removeCallbacks(showPointRunnable);
		post(showPointRunnable);
	}
		
	private Runnable showPointRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (pointView != null) {
				pointView.setVisibility(showPoint ? View.VISIBLE : View.GONE);
			}
		}
	};
}
