/*
 * Shows honorary titles as a pull-to-refresh grid under a horizontal strip of two text tabs.
 * createPullRefreshView, expected to run inside the base onCreate, builds the tab adapter with
 * items 1 and 2 and the commodity adapter. onCreate then makes a HonoraryPresenter the presenter,
 * the grid's click listener and the tab listener, selects the first tab and adds a popup menu
 * item. Menu picks reach onItemSelected and go to the presenter by resource id, and the presenter
 * fills the grid through showCursor.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.liu.hz.view.HorizontalTabView;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PositionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HonoraryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TabView;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.ui.adapter.TextTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActCampusCommdityHonoraryTitle extends ActSlidingPullToRefreshBase<PositionPresenter<TabView<List<CacheCommodity>>>, GridView> implements TabView<List<CacheCommodity>>{

	/**
	 * These three fields are assigned in createPullRefreshView and stay null until it runs.
	 */
	HorizontalTabView tabView;
	TextTabAdapter<TabView.TabItem> tabAdapter;
	AdapterCommodityNew<CacheCommodity> commodityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        setTitleResource(R.string.title_store);
        HonoraryPresenter honoraryPresenter = new HonoraryPresenter();
		setPresenter(honoraryPresenter);
		// Wiring comes after super.onCreate because both adapters are created by
		// createPullRefreshView; the tab listener is attached before selectPosition(0), so the
		// first-tab selection already has a listener in place.
		commodityAdapter.setClickListener(honoraryPresenter);
		tabAdapter.setOnTabSelectedListener(honoraryPresenter);
		tabAdapter.selectPosition(0);
		addPopupTextItem(R.id.id_jump, getString(R.string.id_my_tab));
	}

	@Override
	public void onItemSelected(int resId) {
		// the title bar's menu: id_jump opens my titles
		getPresenter().selectPosition(resId);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Only a pull from the end of the grid is enabled.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
    @SuppressLint("NewApi")
	protected PullToRefreshBase<GridView> createPullRefreshView() {
		PullToRefreshGridView gridView = (PullToRefreshGridView)findViewById(R.id.id_grid);
		tabView = (HorizontalTabView)findViewById(R.id.id_tab_area);
		// The window count of 2 matches the two tabs added below.
		tabView.setMaxCountOneWindow(2);
		tabAdapter = new TextTabAdapter<TabView.TabItem>(this);
		List<TabView.TabItem> tabLit = new ArrayList<TabView.TabItem>();
		// Position 0 holds the item with id 1 and position 1 the item with id 2, so
		// selectPosition(0) picks id 1.
		tabLit.add(new TabView.TabItem(1, getString(R.string.normal_h_t)));
		tabLit.add(new TabView.TabItem(2, getString(R.string.special_h_t)));
		tabAdapter.addAll(tabLit);
		tabView.setAdapter(tabAdapter);
		commodityAdapter = new AdapterCommodityNew<CacheCommodity>(this);
		gridView.setAdapter(commodityAdapter);
		return gridView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_commdity_honorary_title;
	}


	// A false flag replaces the current items, a true one appends to them.
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	public void showCursor(List<CacheCommodity> data, boolean clearData) {
		if (!clearData) {
            commodityAdapter.clear();
        }
        commodityAdapter.addAll(data);
	}


	@Override
	public String getPageId() {
		return "P_25_3";
	}
}
