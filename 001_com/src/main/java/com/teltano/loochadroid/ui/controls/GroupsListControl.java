/*
 * Shows one user's groups in a pull-to-refresh list with automatic loading, using the groups
 * provider URIs for query and update. The query arguments come from the user id and an ownership
 * flag, so both must be set before the arguments are rebuilt. Divider height comes from a
 * dimension resource.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterGroups;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class GroupsListControl extends AbstractControlPullToRefresh {

	private LoadContentAdapter adapter;

	public GroupsListControl(Context context) {
		super(context);
	}

	public GroupsListControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new AdapterGroups(getContext());
		}
		return adapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 2303;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.GROUPS_QUERY_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 2309;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.GROUPS_UPDATE_URI;
	}

	/**
	 * Defaults to true; both fields are read only when resetSelectionArgs rebuilds the query
	 * arguments.
	 */
	private boolean isOwner = true;
	private String userId;

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// With userId "42", this adds "__other_user_group_key_42" and then "42", followed by two
		// empty strings.
		selectionArgs.add("__other_user_group_key_" + userId);
		selectionArgs.add(userId);
		selectionArgs.add("");
		selectionArgs.add("");
		selectionArgs.add(String.valueOf(Group.LEAGUE_VERIFY_GROUP));
		// Sent as the text "true" or "false".
		selectionArgs.add(String.valueOf(isOwner));
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	@Override
	protected int getDividerHeight() {
		// The dimension is converted to a whole number of pixels.
		return getContext().getResources().
				getDimensionPixelSize(R.dimen.group_main_page_divider_height);
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return true;
	}
}
