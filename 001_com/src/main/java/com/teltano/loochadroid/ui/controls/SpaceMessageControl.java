package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import android.net.Uri;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.FriendsNewsAdapter;

/**
 * Pull-to-refresh list of the space messages of one owner. Subclasses build the adapter and pick
 * the query; the owner id is the first selection argument.
 */
public abstract class SpaceMessageControl extends AbstractControlPullToRefresh {

	protected FriendsNewsAdapter messageAdapter;
	protected String spaceOwnerId;

	public SpaceMessageControl(Context context) {
		super(context);
	}

	public SpaceMessageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpaceOwnerId(String spaceOwnerId) {
		this.spaceOwnerId = spaceOwnerId;
	}

	public String getSpaceOwnerId() {
		return spaceOwnerId;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		selectionArgs.add(0, spaceOwnerId == null ? "" : spaceOwnerId);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 91006;
	}

	/** The owner's records from the server. */
	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_SPACE_MESSAGES_UPDATE;
	}

	/** Whether reaching the end of the list loads the next page. */
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return isPagingEnabled();
	}

	protected boolean shouldShowDivider() {
		return true;
	}

	@Override
	protected void configureDivider() {
		if (shouldShowDivider()) {
			super.configureDivider();
		} else {
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		onLoadFinished(cursor);
	}

	/** The messages have been read; hands the cursor on to the list. */
	public void onLoadFinished(Cursor cursor) {
		super.onCursorLoaded(cursor);
	}
}
