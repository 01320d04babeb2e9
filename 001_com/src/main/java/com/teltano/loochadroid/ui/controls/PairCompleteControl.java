/*
 * A pull-to-refresh list of completed pairs: it gives AbstractControlPullToRefresh its adapter,
 * its query and update URIs and tokens, and three extra selection arguments, the last carrying a
 * force-refresh flag. requestForceRefresh sets that flag before a load, and onUpdateDone clears it
 * once an update finishes, so only the update after a request carries "true".
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.CompletePairAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class PairCompleteControl extends AbstractControlPullToRefresh {

	private CompletePairAdapter completeAdapter;
	/**
	 * Set by PairAlreadyControl each time this tab is selected; sent as "true" or "false".
	 */
	private boolean forceRefresh = false;

	public PairCompleteControl(Context context) {
		super(context);
	}

	public PairCompleteControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestForceRefresh() {
		forceRefresh = true;
	}

	protected void onRefreshStart() {
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		// Built on the first call and reused for every later one.
		if (completeAdapter == null) {
			completeAdapter = new CompletePairAdapter(getContext());
		}
		return completeAdapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 6206;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.PAIR_COMPLETE_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		// Same update token and update URI as PairConversationsControl.
		return 6207;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.PAIR_UPDATE_URI;
	}

	@Override
	public void resetSelectionArgs() {
		// The base arguments come first, then "1", "2" and the flag's current value, read each
		// time the arguments are rebuilt.
		super.resetSelectionArgs();
		selectionArgs.add(String.valueOf(1));
		selectionArgs.add(String.valueOf(2));
		selectionArgs.add(String.valueOf(forceRefresh));
	}

	@Override
	protected int getDividerHeight() {
		return 5;
	}

	@Override
	protected void onUpdateDone(int count, boolean start_success) {
		forceRefresh = false;
		super.onUpdateDone(count, start_success);
	}
}
