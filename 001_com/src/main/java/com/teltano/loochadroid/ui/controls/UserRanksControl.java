package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.UserRanksAdapter;

/**
 * 排行榜列表
 *
 */
public class UserRanksControl extends AbstractControlPullToRefresh {
	public UserRanksControl(Context paramContext) {
		super(paramContext);
	}

	public UserRanksControl(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	@Override
	public void initView(Context context) {
		super.initView(context);
		// Runs after super.init, so any page size the base sets there is replaced with 3.
		this.pageSize = 3;
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (this.adapter == null) {
			this.adapter = new UserRanksAdapter(getContext());
		}
		// Pushed on every call, so a setGroupId made after the adapter exists still reaches it
		// here.
		this.adapter.setGroupId(this.groupId);
		return this.adapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 9110;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_USER_RANKS;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 9111;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_USER_RANKS_UPDATE;
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	protected UserRanksAdapter adapter;
	protected String groupId = null;

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// Sends "0" when there is no adapter yet, when the first page is loading, or when the first base
		// parameter is "0". Otherwise it sends the loaded row count, e.g. "12" after 12 rows. This
		// reads selectionArgs.get(0), so super must have added at least one entry.
		if ((this.adapter == null) || (this.firstPage)) {
			this.selectionArgs.add("0");
		} else {
			if (this.selectionArgs.get(0).equals("0"))
				this.selectionArgs.add(String.valueOf("0"));
			else
				this.selectionArgs.add(String.valueOf(this.adapter.getCount()));
		}
		// Always last; it is null until setGroupId is called.
		this.selectionArgs.add(this.groupId);
	}
}
