/*
 * Contacts page of the invite screen. It queries the contact provider URIs, lists rows through
 * AdapterFriendInvite, and uses a search bar as the list header. Search text replaces the keyword
 * list and triggers a reload, and the row count is reported after each load.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterFriendInvite;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;
import com.teltano.loochadroid.utils.StringUtils;

public class CloseFriendInviteContactControl extends AbstractControl implements SearchPanelListener {

	public void onRefresh() {
	}

	public CloseFriendInviteContactControl(Context context) {
		super(context);
	}

	public CloseFriendInviteContactControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_contact_control;
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		// Header dividers are off so no divider line is drawn beneath the header views.
		listView.setHeaderDividersEnabled(false);
	}

	@Override
	protected int getListViewId() {
		return R.id.id_loocha_campus_contact_list;
	}

	@Override
	public int getAsyncQueryToken() {
		return 90016;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.CONTACT_QUERY_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 90013;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.CONTACT_UPDATE_URI;
	}

	protected AdapterFriendInvite contactAdapter = null;
	protected AutoSearchWithAdd searchBar;

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		if (null == contactAdapter) {
			contactAdapter = new AdapterFriendInvite(getContext());
		}
		return contactAdapter;
	}

	@Override
	public View getHeadView() {
		// Built on the first call and reused; the add button is hidden, so only the search field
		// shows.
		if (searchBar == null) {
			searchBar = new AutoSearchWithAdd(getContext());
			searchBar.setSearchPanelListener(this);
			searchBar.setSearchHint(R.string.hint_search_contact_list);
			searchBar.setAddVisibility(View.GONE);
		}
		return searchBar;
	}

	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void onSearch(String search) {
		// Each search replaces the keyword list; empty or null text leaves it empty, so the reload
		// runs with no keyword.
		searchKeywords.clear();
		if (!StringUtils.isEmpty(search)) {
			searchKeywords.add(search);
		}
		reload();
	}

	@Override
	protected int getEmptyString() {
		return R.string.str_no_data_contact_invite;
	}

	@Override
	public void onCursorLoaded(Cursor data) {
		super.onCursorLoaded(data);
		if (shouldShowCount()) {
			// A null cursor is reported as a count of 0.
			setCount(String.valueOf(data == null ? 0 : data.getCount()));
		}
	}



}
