/*
 * List screen of recommended students that loads more only by pulling from the list's end.
 * createPullRefreshView styles the list with a transparent selector and zero-height divider, adds
 * a blank header, and attaches a SearchFriendCommonAdapter. The presenter then drives the screen
 * through the StudentSearchView methods: it sets the title from a keyword and pushes students with
 * showCursor. getStudents rebuilds the shown list from the adapter so the presenter can read it
 * back.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PlainPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendStudentsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentSearchView;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusFriendsRelation extends
		ActSlidingPullToRefreshListView<PlainPresenter3<StudentSearchView>, ListView>
		implements StudentSearchView {
	protected SearchFriendCommonAdapter adapter;
	private PullToRefreshListView refreshListView;

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	public String getPageName() {
		// Fixed identifier this screen reports as its page name.
		return "P_26_7";
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		this.refreshListView = (PullToRefreshListView) this.findViewById(R.id.id_list);
		this.refreshListView.getRefreshableView().setSelector(R.drawable.transparent);
		this.refreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		this.refreshListView.getRefreshableView().setDividerHeight(0);
		View head = new View(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		head.setLayoutParams(layoutParams);
		// Older Android ListView versions reject addHeaderView after setAdapter, so the blank
		// header is added first.
		this.refreshListView.getRefreshableView().addHeaderView(head);
		this.adapter = new SearchFriendCommonAdapter<RecommendStudent>(this);
		this.refreshListView.setAdapter(this.adapter);
		return this.refreshListView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_nearby_user;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPresenter(new RecommendStudentsPresenter());
	}

	@Override
	public void showKeyword(String keyword) {
		this.setTitleText((CharSequence)keyword);
	}

	@Override
	public List<RecommendStudent> getStudents() {
		List<RecommendStudent> _list = new ArrayList<RecommendStudent>();
		// Copies adapter items from position 0 to getCount()-1; an empty adapter yields an empty
		// list rather than null.
		for (int i = 0; i < this.adapter.getCount(); i++)
			_list.add((RecommendStudent) this.adapter.getItem(i));
		return _list;
	}

	@Override
	public void showCursor(List<RecommendStudent> list, boolean sign) {
		// sign is passed to setItems unchanged; its effect depends on the adapter.
		this.adapter.setItems(list, sign);
	}

}
