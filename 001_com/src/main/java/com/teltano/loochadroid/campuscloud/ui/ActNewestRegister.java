/*
 * Shows newly registered users in a pull-to-refresh list with a gender filter.
 * NearbyUsersPresenter drives the screen through the NearbyUserView2 callbacks: showCursor fills
 * SearchFriendCommonAdapter, and setUserCount stores a gender code and rebuilds a popup menu
 * holding one icon. Tapping that icon in onItemSelected flips the code, passes it to the presenter
 * and rebuilds the menu, so genderType and the shown icon stay in step.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NearbyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NearbyUsersPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView2;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.UserNearBy;

import java.util.ArrayList;
import java.util.List;

public class ActNewestRegister extends ActSlidingPullToRefreshListView<NearbyPresenter<NearbyUserView2>,ListView> implements NearbyUserView2 {

	private PullToRefreshListView refreshListView;
	private SearchFriendCommonAdapter searchAdapter;
	/**
	 * Gender code, 1 or 2. The same codes drive the menu icon in setUserCount and the presenter
	 * filter in onItemSelected.
	 */
	private int genderType=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.id_newest);
		setPresenter(new NearbyUsersPresenter());
	}

	@Override
	public String getPageName() {
		return "P_26_6";
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// Finds the list in the layout from getBodyLayoutId and hides the row highlight and the
		// row gaps with a transparent selector and a zero-height divider.
		refreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
		refreshListView.getRefreshableView().setSelector(R.drawable.transparent);
		refreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		refreshListView.getRefreshableView().setDividerHeight(0);
		// The empty header view is added before setAdapter, the order older Android releases
		// require for header views. It also shifts ListView positions one past adapter positions.
		View view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshListView.getRefreshableView().addHeaderView(view);
		searchAdapter = new SearchFriendCommonAdapter<>(this);
		refreshListView.setAdapter(searchAdapter);
		return refreshListView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_nearby_user;
	}

	@Override
	public void showCursor(List<UserNearBy> nearByUsers,boolean isAppend) {
		// The listener is taken again from the presenter's shared config on each delivery, before
		// the rows are set. isAppend is passed on unchanged.
		searchAdapter.setListener(getPresenter().getSharedConfig());
		searchAdapter.setItems(nearByUsers, isAppend);
	}

	@Override
	public void setUserCount(int count) {
        // The argument is a gender code, not a count. 1 shows the man icon and 2 the woman icon.
        // Any other value is still stored in genderType but leaves the popup empty.
        clearPopupItems();
       this.genderType=count;
        if(count==1){
            addPopupIconItem(R.id.id_gender_man,"",R.drawable.ic_pop_gender_man,0);
        }else if (count==2){
            addPopupIconItem(R.id.id_gender_woman,"",R.drawable.ic_pop_gender_woman,0);
        }
	}

	@Override
	public List<UserNearBy> getNearbyUsers() {
		// Copies the adapter's current items into a new list, casting each one to UserNearBy. An
		// empty adapter gives an empty list.
		List<UserNearBy> allUserNearBy = new ArrayList<UserNearBy>();
		for (int i = 0; i < searchAdapter.getCount(); i++) {
			allUserNearBy.add((UserNearBy) searchAdapter.getItem(i));
		}
		return allUserNearBy;
	}

	@Override
	public void onItemSelected(int code) {
		// Tapping the current gender icon switches to the other gender
		switch(code){
			// Example: with genderType 1 the man icon is shown. Tapping it sets 2, sends 2 to the
			// presenter and swaps in the woman icon.
			case R.id.id_gender_man:
				genderType=2;
				getPresenter().setGender(genderType);
                setUserCount(genderType);
				break;
			case R.id.id_gender_woman:
				genderType=1;
				getPresenter().setGender(genderType);
                setUserCount(genderType);
				break;
		}
	}
}
