/*
 * Pull-to-refresh list of topics that queries ProviderUris.URI_TOPICS, updates through
 * URI_TOPICS_UPDATE, and appends 15 as an extra selection argument. An inflated header serves as
 * the empty view: it is made visible when a loaded cursor is null or empty, and removed from the
 * list once rows arrive. refreshIfNeeded drives updates, and a page 0 update tells refreshListener
 * it has started, while onUpdateDone reports completion. After each cursor load with refreshFlag
 * "0", a pending loadNew fetches the next page; otherwise the hidden bar is adjusted when the head
 * view has scrolled past it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.TopicListAdapter;

public class TopicControl extends ScrollOperatorPullToRefreshControl {

	protected TopicListAdapter adapter;
	private View emptyView;

	private boolean initialLoad = true;

	public TopicControl(Context paramContext) {
		super(paramContext);
	}

	public TopicControl(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	@Override
    public void init(Context context) {
		// Set before super.init so the flag is already false while the base class initialises.
		setmFirstRequest(false);
		super.init(context);
		listView.setHeaderDividersEnabled(false);
		listView.setDivider(null);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 91010;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_TOPICS_UPDATE;
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new TopicListAdapter(getContext());
		}
		return adapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 91009;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_TOPICS;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// Appended after whatever the base arguments added, so it always comes last in the list.
		selectionArgs.add(String.valueOf(15));
	}

	@Override
	protected Drawable getDividerDrawable() {
		return (getContext().getResources().getDrawable(R.color.space_message_divider));
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_topic_list;
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected void onUpdateDone(int result, boolean isBottom) {
		super.onUpdateDone(result, isBottom);
		if (refreshListener != null) {
			refreshListener.onRefreshComplete();
		}
	}

	@Override
	public void onCursorLoaded(Cursor cursor_notice) {
		if (cursor_notice == null || cursor_notice.getCount() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
		super.onCursorLoaded(cursor_notice);
		// Only for refreshFlag "0". loadNew, stored by refreshIfNeeded, fetches the next page;
		// otherwise a head view top of -120 against a 100-pixel hidden bar, for example, is below
		// -100 and triggers adjustHiddenBar.
		if("0".equals(refreshFlag)){
			if(loadNew){
				loadNextPage();
			} else{
				if(getRealHeadViewTop()< -getHiddenBarHeight()){
					adjustHiddenBar();
				}
			}
		}
	}

	@Override
	public void startUpdate(String pageIndex) {
		// Only a page 0 update counts as a refresh start, so loading later pages never notifies
		// the listener.
		if ("0".equals(pageIndex) && refreshListener != null) {
			refreshListener.onRefreshStart();
		}
		super.startUpdate(pageIndex);
	}

	@Override
	public void refreshIfNeeded(boolean show, boolean refresh) {
		this.loadNew = refresh;
		// The first call always loads page 0, whatever show is. Later calls load only when show is
		// true. The loadNew flag is stored either way.
		if (initialLoad || show) {
			startUpdate("0");
			initialLoad = false;
		}
	}

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

	private void showEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(VISIBLE);
		}
	}

	private void hideEmptyView() {
		if (emptyView != null) {
			// The header is taken out of the list and the field cleared, so later empty loads have
			// no view to show unless getHeadView runs again.
			pullToRefreshList.getRefreshableView().removeHeaderView(emptyView);
			emptyView = null;
		}
	}

	@Override
	public View getHeadView() {
		// Each call inflates a new view and replaces the stored reference, which the cursor
		// callback then shows or removes.
		emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_large_empty_view, null);
		return emptyView;
	}

}
