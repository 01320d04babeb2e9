/*
 * A pull-to-refresh list of pairs in conversation, built like PairCompleteControl but with its own
 * adapter, query URI and query token, and selection arguments "1", "1" plus the force-refresh
 * flag. Unlike that control it registers its query URI with AsyncQueryManager when attached and
 * unregisters it in onDestroy. requestForceRefresh sets the flag for the next load and
 * onUpdateDone clears it after an update.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.AsyncQueryManager;
import com.teltano.loochadroid.ui.adapter.ConversationsPairAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class PairConversationsControl extends AbstractControlPullToRefresh {

	private ConversationsPairAdapter conversationsAdapter;
	/**
	 * Becomes true through requestForceRefresh and false after each update, whatever start_success
	 * is.
	 */
	private boolean forceRefresh = false;

	public PairConversationsControl(Context context) {
		super(context);
	}

	public PairConversationsControl(Context context, AttributeSet attrs) {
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
		// Created lazily on first request and reused.
		if (conversationsAdapter == null) {
			conversationsAdapter = new ConversationsPairAdapter(getContext());
		}
		return conversationsAdapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 6204;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.PAIR_CONVERSATIONS_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		// The update token and URI are shared with PairCompleteControl; only the query token and
		// URI differ.
		return 6207;
	}

	@Override
	public Uri getAsyncUpdateUri() {
		return ProviderUris.PAIR_UPDATE_URI;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		selectionArgs.add(String.valueOf(1));
		selectionArgs.add(String.valueOf(1));
		selectionArgs.add(String.valueOf(forceRefresh));
	}

	@Override
	protected int getDividerHeight() {
		return 5;
	}

	@Override
	public void onAttach(Context context) {
		// The base attach runs first, then the query URI is registered; onDestroy undoes this in
		// reverse order.
		super.onAttach(context);
		AsyncQueryManager.getInstance().register(getAsyncQueryUri());
	}

	@Override
	public void onDestroy() {
		AsyncQueryManager.getInstance().unregister(getAsyncQueryUri());
		super.onDestroy();
	}

	@Override
	protected void onUpdateDone(int count, boolean start_success) {
		// The flag is cleared before the base handling runs, so anything that handling does
		// already sees it as false.
		forceRefresh = false;
		super.onUpdateDone(count, start_success);
	}
}
