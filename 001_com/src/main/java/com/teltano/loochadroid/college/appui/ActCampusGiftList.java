/*
 * Lists a user's gift ranking in a pull-to-refresh list that can refresh from both ends, under a
 * fixed header, with rows from AdapterCampusGifts. The presenter supplies the user and a cursor,
 * and handles the popup's send item. When a screen started with request code 1 returns RESULT_OK,
 * the list reloads. On finish, the activity reports RESULT_OK to its caller only if the presenter
 * says a gift can be sent.
 */
package com.teltano.loochadroid.college.appui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserGiftPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserCursorView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusGifts;

public class ActCampusGiftList extends ActSlidingPullToRefreshListView<UserGiftPresenter,ListView> implements UserCursorView {
	private AdapterCampusGifts adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.ui_gift_rank);
		addPopupIconItem(R.id.id_send, getString(R.string.to_send_gift), 0, 0);
		attachPresenter(new UserGiftPresenter());
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode(){
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView refreshListView = (PullToRefreshListView)findViewById(R.id.id_list);
		// A cache color hint of 0 makes the list background transparent while it scrolls.
		refreshListView.getRefreshableView().setCacheColorHint(0);
		refreshListView.getRefreshableView().setDividerHeight(1);
		// Dividers are drawn only between gift rows, never next to the header or a footer.
		refreshListView.getRefreshableView().setHeaderDividersEnabled(false);
		refreshListView.getRefreshableView().setFooterDividersEnabled(false);
		refreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.ic_space_gift_list_divider_line));
		View headerView = LayoutInflater.from(ActCampusGiftList.this).inflate(R.layout.layout_campus_user_gift_header_new, null);
		refreshListView.getRefreshableView().addHeaderView(headerView);
		adapter = new AdapterCampusGifts(ActCampusGiftList.this);
		refreshListView.getRefreshableView().setAdapter(adapter);
		return refreshListView;
	}

	@Override
	public void setUser(CacheUser user){
		adapter.setCacheUser(user);
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_campus_gifts;
	}

	@Override
	public void showCursor(Cursor cursor, boolean isLoadMore) {
		// The cursor replaces the whole list, for a refresh or a load-more alike.
		adapter.swapCursor(cursor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed: another request code, or a cancelled result, leaves the list as
		// it is.
		if(resultCode == Activity.RESULT_OK && requestCode == 1){
			getPresenter().refreshData();
		}
	}

	@Override
	public void onItemSelected(int location) {
		getPresenter().onClick(location);
	}

	@Override
	public void finish() {
		// RESULT_OK has to be set before super.finish(), or the caller would not receive it.
		if(getPresenter().canSendGift()) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}
}
