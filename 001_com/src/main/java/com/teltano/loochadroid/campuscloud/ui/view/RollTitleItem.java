/*
 * Shows one tab of the rolling title bar. It inflates a TitleMenu and shows or hides that menu's
 * notice badge whenever MessageNoticeManager reports a status change for one of its noticeIds.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.TitleMenu;

public class RollTitleItem extends RelativeLayout implements MessageNoticeManager.NoticeObserver{
	public TitleMenu titleMenu;
	private boolean visible;
	/**
	 * Notice types this tab observes, set by RollTitle around re-registration; null means none.
	 */
	public int[] noticeIds;
	public RollTitleItem(Context context) {
		super(context);
		initView(context);
	}

	public RollTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RollTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_roll_tab_bar_item, this);
		titleMenu = (TitleMenu)findViewById(R.id.id_text);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener touchListener){
		// Touch events go to the TitleMenu child instead of this layout.
		if(titleMenu != null){
			titleMenu.setOnTouchListener(touchListener);
		}
	}

	@Override
	public int[] getObserverTypes() {
		if(noticeIds == null){
			return new int[]{};
		} else {
			return noticeIds;
		}
	}

	@Override
	public void onStatusChanged(boolean state) {
		setMenuVisible(state);
	}

	public void setMenuVisible(boolean visible){
		this.visible = visible;
		// The pending task is removed before posting, so rapid changes collapse into one update on
		// the view's message queue that uses the latest flag.
		removeCallbacks(updateVisibilityTask);
		post(updateVisibilityTask);
	}

	private Runnable updateVisibilityTask = new Runnable() {
		@Override
		public void run() {
			titleMenu.menuButton.noticeView.setVisibility(visible ? VISIBLE : GONE);
			// Hiding also stops any animation running on the badge.
			if(!visible){
				titleMenu.menuButton.noticeView.clearAnimation();
			}
		}
	};
}
