/*
 * Lists RecommendStudent entries from a StudentListPresenter and lets the user switch a gender
 * filter from a popup icon. The presenter calls setStudentCount to set the popup icon and
 * showCursor to fill the list. Choosing the icon flips the filter, asks the presenter for that
 * index and redraws the icon.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IndexPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StudentListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentView2;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;

import java.util.List;

public class ActOnlineUser extends
		ActSlidingPullToRefreshListView<IndexPresenter2<RecommendStudentView2>, ListView>
		implements RecommendStudentView2 {

	SearchFriendCommonAdapter adapter;
	/**
	 * Holds 1 or 2 as set here; it starts at 2 until setStudentCount or a popup choice changes it.
	 */
	private int gender = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.str_online_user);
		setPresenter(new StudentListPresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Pull to refresh is off; the list changes only through showCursor.
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshListView pullRefreshView = (PullToRefreshListView) findViewById(R.id.id_list);
		pullRefreshView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		pullRefreshView.getRefreshableView().setDividerHeight(0);
		adapter = new SearchFriendCommonAdapter(this);
		pullRefreshView.setAdapter(adapter);
		return pullRefreshView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_nearby_user;
	}

	@Override
	public void setStudentCount(int gender) {
		// The popup is cleared first so that earlier icons do not pile up; a value other than 1 or
		// 2 leaves it empty.
		clearPopupItems();
		this.gender = gender;
		if (gender == 1) {
			addPopupIconItem(R.id.id_gender_man, "", R.drawable.ic_pop_gender_man, 0);
		} else if (gender == 2) {
			addPopupIconItem(R.id.id_gender_woman, "", R.drawable.ic_pop_gender_woman, 0);
		}
	}

	@Override
	public void onItemSelected(int id) {
		switch (id) {
			case R.id.id_gender_man:
				// Tapping the icon shown for gender 1 selects 2, and the reverse, so each tap
				// swaps the filter, and setStudentCount then shows the other icon.
				gender = 2;
				getPresenter().selectIndex(gender);
				setStudentCount(gender);
				break;
			case R.id.id_gender_woman:
				gender = 1;
				getPresenter().selectIndex(gender);
				setStudentCount(gender);
				break;
		}
	}

	@Override
	public void showCursor(List<RecommendStudent> users, boolean showMore) {
		// showMore is passed to the adapter together with the items; the no-data view is shown
		// only when the adapter ends up with no rows.
		adapter.setItems(users, showMore);
		if (adapter.getCount() == 0) {
			showNoData(null);
		}
	}


}
