package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;
import com.teltano.loochadroid.utils.StringUtils;

/**
 * Friend list with a search bar as its header. Subclasses choose the adapter, the query and the
 * header's add button.
 */
public class FriendsControl extends AbstractControl implements SearchPanelListener {

	protected AutoSearchWithAdd searchHeadView;
	protected LoadContentAdapter friendsAdapter;
	protected LoadContentAdapter campusAdapter;

	public FriendsControl(Context context) {
		super(context);
	}

	public FriendsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getAsyncQueryToken() {
		return 3001;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.FRIENDS_URI;
	}

	@Override
	public View getHeadView() {
		if (searchHeadView == null) {
			searchHeadView = new AutoSearchWithAdd(getContext());
			searchHeadView.setSearchPanelListener(this);
			searchHeadView.setAddVisibility(getVisibilityAdd());
		}
		return searchHeadView;
	}

	protected int getVisibilityAdd() {
		return View.VISIBLE;
	}

	@Override
	public void onSearch(String keyword) {
		// One keyword at most; an empty one shows the whole list again.
		searchKeywords.clear();
		if (!StringUtils.isEmpty(keyword)) {
			searchKeywords.add(keyword);
		}
		reload();
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
		onDataLoaded(cursor);
	}

	/** The list has its new cursor (null when the query gave none). */
	public void onDataLoaded(Cursor data) {
	}
}
