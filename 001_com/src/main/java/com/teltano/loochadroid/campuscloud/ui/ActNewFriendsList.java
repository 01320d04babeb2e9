/*
 * Lists new friends in a pull-to-refresh list whose rows come from a Cursor. A RecentChatPresenter
 * is attached after the base setup. Loaded cursors arrive through onCursorLoaded and replace the
 * adapter's cursor. An add-friend popup item opens ActAddFriend and logs a statistics event. Each
 * time the screen resumes, chat notifications are cleared. The user id is read from the "userId"
 * extra and falls back to the logged-in user's id when the extra is missing or empty.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RecentChatContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecentChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecentChatView;
import com.teltano.loochadroid.ui.adapter.AdapterNewFreinds;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActNewFriendsList extends ActSlidingPullToRefreshListView<RecentChatContract<RecentChatView>, ListView> implements RecentChatView {

	private AdapterNewFreinds friendsAdapter;
	/**
	 * The initializer gives the logged-in user's id, which onCreate may then replace with the
	 * intent's value.
	 */
	private String userId = LoochaCookie.getLoochaUserId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is resolved before super.onCreate, so it is already set while the base class does
		// its setup.
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("userId");
			// A null or empty extra falls back to the logged-in id.
			userId = CommonTextUtils.isEmpty(userId) ? LoochaCookie.getLoochaUserId() : userId;
		}
		super.onCreate(savedInstanceState);
		setPresenter(new RecentChatPresenter());
		setTitleResource(R.string.id_new_friends);
		// The item's id is the one onItemSelected switches on.
		addPopupTextItem(R.id.id_add_friend, getString(R.string.act_add_friend));
	}

	@Override
	public String getPageId() {
		return "P_12_2";
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// The list can be refreshed by pulling from either the start or the end.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshBase<ListView> pullToRefreshListView = (PullToRefreshBase<ListView>) findViewById(R.id.id_list);
		// friendsAdapter is first assigned here, so onCursorLoaded depends on this view having
		// been created first.
		friendsAdapter = new AdapterNewFreinds(this);
		pullToRefreshListView.getRefreshableView().setDividerHeight(0);
		pullToRefreshListView.getRefreshableView().setAdapter(friendsAdapter);
		return pullToRefreshListView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_new_friends_list;
	}

	@Override
	public void onItemSelected(int viewResId) {
		switch (viewResId) {
			case R.id.id_add_friend:
				StatisticsAgentUtil.onEvent(this, "E_12_2_2");
				CampusActivityManager.launchIntent(this, new Intent(this, ActAddFriend.class));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		NotificationUtils.getInstance().clearChatNotification();
	}

	@Override
	public void onCursorLoaded(Cursor cursor, boolean isShortcut) {
		// The adapter takes the newly loaded cursor in place of its current one.
		friendsAdapter.changeCursor(cursor);
	}
}
