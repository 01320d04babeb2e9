/*
 * Shows one page of a tab layout, choosing its content view from the tab id that newInstance
 * stores in the arguments and onCreate reads back. onStart starts the presenter 500 ms later
 * through the handler and marks the tab loaded. onStop drops that pending start and stops the
 * presenter only if the start already ran. onTabVisible keeps a shared static flag saying whether
 * the visible tab is id 3004.
 */
package com.teltano.loochadroid.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedTopicView;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedView;
import com.teltano.loochadroid.campuscloud.appui.view.VideoListView;
import com.teltano.loochadroid.campuscloud.appui.view.VrListView;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.live.mvp.view.impl.CoverPeopleView;
import com.teltano.loochadroid.ui.controls.CampusHomeDoubleInfoView;
import com.teltano.loochadroid.ui.controls.CampusHomeHotView;
import com.teltano.loochadroid.ui.controls.CampusHomePKAreaInfoView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallHotView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.mvp.presenter.IPresenter;

/**
 * 描述:
 * <p>tabLayout使用的fragment，presenter的启动在onStart中用handler延迟post实现。
 * </p>
 */
public class CampusTabFragment extends PresenterFragment {

	/**
	 * Stays 0 when the fragment has no arguments, so loadTabContent then falls through to the
	 * default ThemeSortedView branch.
	 */
	private long tabId;

	private Handler handler = new Handler();
	/**
	 * Set only by the delayed start, so onStop calls the presenter's onStop only after a matching
	 * onStart.
	 */
	private boolean tabLoaded;

	/**
	 * Stores the id under the key "TabLayoutFragment", the same key onCreate reads it back with.
	 */
	public static CampusTabFragment newInstance(Long _id) {
		CampusTabFragment myFragment = new CampusTabFragment();

		Bundle args = new Bundle();
		args.putSerializable("TabLayoutFragment", _id);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The cast unboxes the stored Long, so the id passed to newInstance must be non-null.
			tabId = (long) getArguments().getSerializable("TabLayoutFragment");
		}
		LogUtil.log("TabLayoutFragment", "_id:" + tabId);
		// Content is chosen once, at creation, and is not rebuilt on later lifecycle calls.
		loadTabContent(tabId);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.log("TabLayoutFragment", "_id:" + tabId);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (presenterView != null && presenterView.getPresenter() != null && presenterView.getPresenter() instanceof IPresenter) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					presenterView.getPresenter().onStart();
					tabLoaded = true;
				}
			}, 500);
		}
	}

	@Override
	protected void onTabVisible() {
		super.onTabVisible();
		if (visibleToUser) {
			if (presenterView != null) {
				// Only id 3004, the WaterFallView tab, sets the shared flag to true; every other
				// visible tab with a presenter view clears it.
				if (tabId == 3004L) {
					CampusSettings.waterFallTabVisible = true;
				} else {
					CampusSettings.waterFallTabVisible = false;
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (handler != null) {
			// 取消尚未执行的延迟启动
			handler.removeCallbacksAndMessages(null);
		}
		// Without this check, stopping before the 500 ms delay ran would stop a presenter that
		// never started.
		if (tabLoaded) {
			tabLoaded = false;
			if (presenterView != null && presenterView.getPresenter() != null) {
				presenterView.getPresenter().onStop();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.log("TabLayoutFragment", "_id:" + tabId);
	}

	/** 根据id加载不同内容 */
	protected void loadTabContent(long _id) {
		// Checks run in order, so the default tab id wins over any later match. For example, id 23
		// gives ThemeSortedTopicView("23") and id 42 gives ThemeSortedView("42").
		if (_id == MainPageTabView.defaultTabId) {
			showHotTab();
		} else if (_id == 3004L) {
			setContentView(new WaterFallView(getContext(), _id == CampusSettings.defaultProvinceId));

		} else if(_id == 3007L){
			setContentView(new VrListView(getContext()));

		} else if (_id == 3010L) {
			setContentView(new CoverPeopleView(getContext()));

		} else if (_id == 3009L) {
			setContentView(new CampusHomePKAreaInfoView(getContext()));

		} else if (_id == 3006L) {
			setContentView(new VideoListView(getContext()));

		} else if (_id == 3008L) {
			setContentView(new CampusHomeDoubleInfoView(getContext()));

		} else if (_id == 1L || _id == 23L) {
			setContentView(new ThemeSortedTopicView(getContext(), String.valueOf(_id)));

		} else if (_id == -1001L){
			// The -1001 id shares the hot-tab path with the default tab id.
			showHotTab();
		} else {
			setContentView(new ThemeSortedView(getContext(), String.valueOf(_id)));
		}
	}

	/**
	 * Picks a view by the selected read type, not by this tab's id, and logs a statistics event
	 * first. If the type matches neither case, no view is set.
	 */
	private void showHotTab() {
		if (MainPageTabView.selectedReadType == MainPageTabView.defaultTabId) {
			StatisticsAgentUtil.onEvent(getContext(), "E_13_1_19");
			setContentView(new WaterFallHotView(getContext(), MainPageTabView.defaultTabId == CampusSettings.defaultProvinceId));
		} else if (MainPageTabView.selectedReadType == -1001L){
			StatisticsAgentUtil.onEvent(getContext(), "E_13_1_18");
			setContentView(new CampusHomeHotView(getContext(), MainPageTabView.defaultTabId == CampusSettings.defaultProvinceId));
		}
	}
}
