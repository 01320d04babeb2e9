/*
 * Runs a keyword search for groups inside a pull-to-refresh list. An AutoSearchPanel from the
 * inflated layout reports each keyword to onSearch, which stores it and starts an update. The base
 * class is set up through overrides that supply the layout, the adapter, the query and update
 * tokens and URIs, and the selection arguments. resetSelectionArgs adds the keyword, the number of
 * items already in the adapter and a verification filter that covers all groups.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.GroupSearchAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;

public class GroupsSearchControl extends AbstractControlPullToRefresh implements SearchPanelListener {
	private AutoSearchPanel searchPanel;
	private LoadContentAdapter loadContentAdapter;
	/**
	 * Starts empty, so resetSelectionArgs sends an empty keyword until the first search.
	 */
	private String keyword = "";
	public GroupsSearchControl(Context context) {
		super(context);
	}
	public GroupsSearchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void initView(Context context) {
		super.initView(context);
		// The panel must exist in the layout returned by getInflateLayout. Registering this
		// control makes it receive onSearch callbacks.
		searchPanel = (AutoSearchPanel)findViewById(R.id.id_loocha_base_search);
		searchPanel.setSearchPanelListener(this);
	}
	@Override
	public int getInflateLayout() {
		return (R.layout.layout_base_content_control_pull_to_refresh_search);
	}
	@Override
	public LoadContentAdapter getLoadContentAdapter(){
		// Created lazily and then reused, so resetSelectionArgs can read the count even before the
		// list has been shown.
		if(loadContentAdapter == null){
			loadContentAdapter = new GroupSearchAdapter(getContext());
		}
		return loadContentAdapter;
	}
	@Override
	protected int getAsyncUpdateToken() {
		return 2306;
	}
	@Override
	protected int getDividerHeight() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.group_divider_height);
	}
	@Override
	public int getAsyncQueryToken() {
		return 2303;
	}
	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.SEARCH_GROUPS_QUERY;
	}
	@Override
	public Uri getAsyncUpdateUri() {
		return ProviderUris.SEARCH_GROUPS_UPDATE;
	}
	
	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// The five values are appended after whatever the base call adds, in a fixed order. The
		// count is the number of rows already loaded: 0 on a fresh list, or 20 when 20 rows are
		// shown.
		selectionArgs.add(keyword);
		selectionArgs.add(String.valueOf(getLoadContentAdapter().getCount()));
		selectionArgs.add("");
		selectionArgs.add("");
		selectionArgs.add(String.valueOf(Group.LEAGUE_VERIFY_ALL));
	}
	
	@Override
	public void onSearch(String keyword) {
		// Kept in the field that resetSelectionArgs puts first among its added arguments.
		this.keyword = keyword;
		startUpdate("0");
	}
}
