/*
 * Hosts either a waterfall view or a home-style hot content view under a HandpickTabPresenter, and
 * switches between them. setRefreshing picks the mode: it removes the current children, then
 * detaches, stops and destroys the other view's presenter. It then builds a new child view, themed
 * by the current dark-theme setting, and starts and resumes its presenter. resumeContent and
 * refreshData2 forward to the child that matches the last chosen mode, and do nothing before that
 * child exists.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HandpickTabPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WaterfallPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.StatusView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallHotView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class CampusMainHotView extends BaseLayout<ViewPresenter<StatusView>> implements StatusView {
	WaterFallHotView waterFallView;
	CampusHomeHotView homeHotView;
	boolean waterFallMode;

	/**
	 * Kept so that setRefreshing can build child views after construction.
	 */
	private Context context;

	public CampusMainHotView(Context context) {
		super(context);

		initView(context);

	}

	public CampusMainHotView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);

	}

	public CampusMainHotView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);

	}

	private void initView(Context context) {
		this.context = context;
		setPresenter(new HandpickTabPresenter<StatusView>());
	}

	@Override
	public void setRefreshing(boolean pWaterfall) {
		waterFallMode = pWaterfall;
		removeAllViews();
		if (pWaterfall) {
			if (homeHotView != null) {
				// The outgoing child's presenter is detached from the parent presenter, stopped
				// and destroyed before its replacement is attached and started.
				getPresenter().removeSubPresenter(homeHotView.getPresenter());
				homeHotView.getPresenter().onStop();
				homeHotView.getPresenter().onDestroy();
			}

			waterFallView = new WaterFallHotView(context, MainPageTabView.currentTheme == CampusSettings.THEME_DARK);
			addView(waterFallView);
			getPresenter().addSubPresenter(waterFallView.getPresenter());
			waterFallView.getPresenter().onStart();
			waterFallView.getPresenter().onResume();
		} else {

			if (waterFallView != null) {
				getPresenter().removeSubPresenter(waterFallView.getPresenter());
				waterFallView.getPresenter().onStop();
				waterFallView.getPresenter().onDestroy();
			}

			homeHotView = new CampusHomeHotView(context, MainPageTabView.currentTheme == CampusSettings.THEME_DARK);
			addView(homeHotView);
			getPresenter().addSubPresenter(homeHotView.getPresenter());
			homeHotView.getPresenter().onStart();
			homeHotView.getPresenter().onResume();
		}
	}

	@Override
	public void clearState() {
		// The home view is checked first, so when both views have been created, its presenter is
		// the one that gets cleared. The waterfall presenter is cast to WaterfallPresenter2 to
		// reach its clearState.
		if (homeHotView != null && homeHotView.getPresenter() != null) {
			homeHotView.getPresenter().clearState();
		} else if (waterFallView != null && waterFallView.getPresenter() != null) {
			((WaterfallPresenter2) waterFallView.getPresenter()).clearState();
		}
	}

	public void resumeContent() {
		if (waterFallMode) {
			if (waterFallView != null) {
				waterFallView.resumeContent();
			}
		} else {
			if (homeHotView != null) {
				homeHotView.resumeContent();
			}
		}
	}

	public void refreshData2() {
		if (waterFallMode) {
			if (waterFallView != null) {
				waterFallView.getPresenter().refreshData();
			}
		} else {
			if (homeHotView != null) {
				homeHotView.getPresenter().refreshData();
			}
		}
	}
}
