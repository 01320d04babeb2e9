/*
 * A pull-to-refresh list backed by AdapterSyleNixInfo. It reads ProviderUris.CAMPUS_APP_INFO_URI
 * and updates through CAMPUS_APP_INFO_UPDATE_URI, using tokens 6310 and 6311. The type from
 * setType is appended after the base class's selection args, so it must be set before a query
 * builds them. Auto load is off.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterSyleNixInfo;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

/**
 * 校园扩展信息Control
 */
public class SyleNixInfoControl extends AbstractControlPullToRefresh {
	private AdapterSyleNixInfo appAdapter;
	private int type = 0;

	public SyleNixInfoControl(Context context) {
		super(context);
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		getListView().setFooterDividersEnabled(true);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (appAdapter == null) {
			appAdapter = new AdapterSyleNixInfo(getContext());
		}
		return appAdapter;
	}
	
	@Override
	public int getAsyncQueryToken() {
		return 6310;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 6311;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.CAMPUS_APP_INFO_URI;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.CAMPUS_APP_INFO_UPDATE_URI;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// type goes after whatever super adds; with type 3, the last arg is "3".
		selectionArgs.add(String.valueOf(type));
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
