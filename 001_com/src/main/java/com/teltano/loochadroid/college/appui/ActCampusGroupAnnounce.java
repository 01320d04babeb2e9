/*
 * Shows a group's announcements in a list that only loads more from the bottom, with rows kept by
 * AdapterCampusGroupAnnounce. The presenter pushes pages through showAnnouncements, a new
 * announcement through updateAnnouncement, and the user's role through showGroupRole, which sets
 * which popup items appear. Popup selections go back to the presenter by id.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceAnnouncementPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceAnnouncementView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusGroupAnnounce;

import java.util.List;

public class ActCampusGroupAnnounce extends ActSlidingPullToRefreshListView<SpaceAnnouncementPresenter,ListView> implements SpaceAnnouncementView {
	private AdapterCampusGroupAnnounce adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachPresenter(new SpaceAnnouncementPresenter());
		setTitleText(getString(R.string.group_announcement, getString(R.string.group)));
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode(){
		// Pulling from the end only means new data comes in as pages appended at the bottom, not
		// by pulling down from the top.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.id_loocha_space_list);
		adapter = new AdapterCampusGroupAnnounce(ActCampusGroupAnnounce.this);
		mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
		mPullToRefreshListView.getRefreshableView().setDivider(null);
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
		return mPullToRefreshListView;
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_group_announce_refresh;
	}

	@Override
	public void onItemSelected(int location) {
		getPresenter().onViewClick(location);
	}

	@Override
	public void showAnnouncements(List<CacheSpaceMessage> beans, boolean append) {
		// The append flag lets the adapter add a page to the end or replace everything it holds.
		adapter.updateMessages(beans, append);
	}

	@Override
	public void showGroupRole(String leaderId, boolean isMember) {
		// only the group leader may publish announcements
		if(AccountManager.getCurrentUserId().equals(leaderId)) {
			// A null or different leaderId takes the publish item away instead.
			addPopupTextItem(R.id.id_publish, getString(R.string.publish));
		}else{
			removePopupItem(R.id.id_publish);
		}
		// The group item is only ever added here; a later call with isMember false does not remove
		// it.
		if(isMember) {
			addPopupTextItem(R.id.id_group, getString(R.string.group));
		}
	}

	@Override
	public void updateAnnouncement(CacheSpaceMessage spaceMessage) {
		// A single new announcement goes in at the top, without reloading the list.
		adapter.prependMessage(spaceMessage);
	}

}
