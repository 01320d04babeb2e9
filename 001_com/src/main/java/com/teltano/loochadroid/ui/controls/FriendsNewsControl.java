/*
 * A pull-to-refresh feed of friends' news. A load starts only on the first call to refreshIfNeeded
 * or on a load-more request, and always from id "0"; the refresh listener hears the start and end
 * of such loads. When a cursor arrives, an empty-feed header is shown or hidden depending on login
 * state and on whether a load has finished. After a fresh load the list either scrolls to the top
 * or realigns the hidden bar. The adapter is registered with the music service while the control
 * is alive and removed in release.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.FriendsNewsAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.NewsAdapter;
import com.teltano.loochadroid.util.CampusActivityManager;

public class FriendsNewsControl extends ScrollOperatorPullToRefreshControl {
	private FriendsNewsAdapter newsAdapter;
	/**
	 * firstLoad lets refreshIfNeeded load once without a load-more request. hasLoaded turns true
	 * after the first update that loaded data, and the empty header depends on it.
	 */
	private boolean firstLoad = true;
	private View headerView;
	private boolean hasLoaded = false;
	public FriendsNewsControl(Context context) {
		super(context);
	}
	public FriendsNewsControl(Context context, AttributeSet set) {
		super(context, set);
	}


	@Override
	public void initView(Context context) {
		setmFirstRequest(false);
		super.initView(context);
		pullToRefreshList.getRefreshableView().setDivider(null);
		pullToRefreshList.getRefreshableView().setPadding(0, 0, 0, 0);
		// Registers the adapter for playback-state changes only when the service is running.
		// release removes it before the base release.
		if(MusicService.getInstance() != null){
            MusicService.getInstance().addStateListener(newsAdapter);
		}
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (newsAdapter == null) {
			newsAdapter = new NewsAdapter(getContext());
		}
		return newsAdapter;
	}
	@Override
	public void release() {
		if(MusicService.getInstance() != null){
            MusicService.getInstance().removeStateListener(newsAdapter);
		}
		super.release();
	}
	@Override
	protected Drawable getDividerDrawable() {
		return new ColorDrawable(getContext().getResources().getColor(R.color.space_message_divider));
	}

	@Override
	protected int getDividerHeight() {
		// Gives a 1-pixel divider in the space message divider colour.
		return 1;
	}

	@Override
	public int getAsyncQueryToken() {
		return 1209;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.FRIENDS_NEWS_URI;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1210;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.FRIENDS_NEWS_UPDATE_URI;
	}

	@Override
	protected int getEmptyString() {
		return R.string.empty;
	}

	@Override
	public boolean isScrollOperatorEnabled() {
		return true;
	}
	
	@Override
	public void startUpdate(String lastId) {
		// "0" marks a load from the newest item, and only that case tells the refresh listener
		// that a refresh began.
		if ("0".equals(lastId) && refreshListener != null) {
			refreshListener.onRefreshStart();
		}
		super.startUpdate(lastId);
	}
	
	@Override
	protected void onUpdateDone(int nCount, boolean bLoadData) {
		// Mirrors startUpdate: the listener is told the refresh ended only when data was loaded.
		if (bLoadData && refreshListener != null) {
			refreshListener.onRefreshComplete();
		}
		if(bLoadData){
			hasLoaded = true;
		}
		super.onUpdateDone(nCount, bLoadData);
	}
	
	@Override
	public void refreshIfNeeded(boolean bLoadMore, boolean bLoadNew) {
		// Stored even when no load starts, so the next loaded cursor can use it to choose between
		// scrolling to the top and adjusting the hidden bar.
		this.loadNew = bLoadNew;
		if (firstLoad || bLoadMore) {
			firstLoad = false;
			startUpdate("0");
		}
	}
	@Override
	public void onScrollUp() {
	}
	@Override
	public void onScrollDown() {
	}
	@Override
	public void onCursorLoaded(Cursor cursor) {
		if(AccountManager.isLoggedIn()){
			// When logged out the header is always shown. When logged in it stays only if a
			// finished load came back empty. Otherwise it is hidden.
			if (hasLoaded && cursor != null && cursor.getCount() == 0) {
				showEmptyHeader();
			} else {
				hideEmptyHeader();
			}
		} else {
			showEmptyHeader();
		}
		super.onCursorLoaded(cursor);
		// Only a load from "0" moves the list. New items scroll it to the top; otherwise the
		// hidden bar is realigned once the header has scrolled more than the bar's height above
		// the top.
		if ("0".equals(refreshFlag)) {
			if (loadNew) {
				scrollToTop();
			} else {
				if(getRealHeadViewTop() < -getHiddenBarHeight()) {
					adjustHiddenBar();
				}
			}
		}
	}
	
	@Override
	public View getHeadView() {
		// A new header is inflated on every call and replaces the one held before. The list is
		// given a frame around it, since a list lays out a hidden header at its full height.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.empty_friends_new_header_view, null);
		headerView.setOnClickListener(this);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}
	
	private void showEmptyHeader() {
		// The header exists only once the list has asked for it
		if (headerView != null) {
			headerView.setVisibility(VISIBLE);
		}
	}
	private void hideEmptyHeader() {
		if (headerView != null) {
			headerView.setVisibility(GONE);
		}
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only taps on the empty header act here, and only while logged out, by opening the login
		// page.
		if(headerView == v) {
			if(!AccountManager.isLoggedIn()) {
				CampusActivityManager.startLoginPage(getContext());
			}
		}
	}
}
