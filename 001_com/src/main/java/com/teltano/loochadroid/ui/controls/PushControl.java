package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterPushContent;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;

public class PushControl extends AbstractControlPullToRefresh {
	private int type = 0;
	protected int contentMode = 0;
	private String campusGroupId;

	public PushControl(Context context, String campusGroupId, int type, String title, String title_em, int contentMode) {
		super(context);
		this.type = type;
		this.contentMode = contentMode;
		this.campusGroupId = campusGroupId;
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		receiver = new PushReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.pushUpdateAction);
		// Stays registered until onDestroy unregisters it, so every initControl needs a matching
		// onDestroy.
		getContext().registerReceiver(receiver, filter);
	}

	private PushReceiver receiver;


	class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), BroadcastActions.pushUpdateAction)) {
				// The refresh flag goes back to "0" first, so the reload begins from the first
				// page, not from where paging left off.
				refreshFlag = "0";
				startQuery();
			}
		}

	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			// Nulling the field makes a second onDestroy skip unregistering, which would otherwise
			// throw IllegalArgumentException for a receiver no longer registered.
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 83011;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.PUSH_UPDATE_URI;
	}

	@Override
	public BaseCursorAdapter getLoadContentAdapter() {
		return new AdapterPushContent(getContext(), true);
	}

	@Override
	public int getAsyncQueryToken() {
		return 83001;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.PUSH_CONTENT_URI;
	}

	/**
	 * A pull-down asks for the newest page ("0"); otherwise the next page ("1") is loaded.
	 */
	public void refresh(boolean isPullDown) {
		showRefreshing(true);
		startUpdate(isPullDown ? "0" : "1");
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		selectionArgs.add(String.valueOf(firstPage));
		selectionArgs.add(String.valueOf(type));
		// campusGroupId stays null unless given to the constructor or setCampusGroupId, and is then
		// recorded as the text "null".
		selectionArgs.add(String.valueOf(campusGroupId));
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}

	@Override
	protected boolean isPullModeEnabled() {
		return false;
	}

	public void setCampusGroupId(String campusGroupId) {
		this.campusGroupId = campusGroupId;
	}

	/**
	 * Empties the list, so that another group's items do not show until its own arrive.
	 */
	public void clearData() {
		clearContent();
	}

	@Override
	protected void onUpdateDone(int result, boolean fromUpdate) {
		super.onUpdateDone(result, fromUpdate);
		// An update that brought rows is read back from the database at once.
		if (fromUpdate && result > 0) {
			startQuery();
		}
	}
}
