/*
 * Shows student search results in a list that loads more items when pulled from the bottom.
 * StudentSearchPresenter2 drives the screen through the StudentPickView callbacks, showCursor and
 * showPickedStudent.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmptyListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StudentSearchPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentPickView;
import com.teltano.loochadroid.campuscloud.ui.adapter.SearchFriendCommonAdapter;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.util.List;

/**
 * 学生通用搜索结果页面
 */
public class ActCampusStudentSearchResult extends ActSlidingPullToRefreshListView<EmptyListPresenter<StudentPickView>, ListView> implements
		StudentPickView {
	private SearchFriendCommonAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Only pulling at the end triggers loading. There is no pull-down refresh at the top.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}
	@Override
	public String getPageId() {
		return "P_26_9";
	}
	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// The list comes from the layout_nearby_user body. Its selector and dividers are made
		// transparent with zero height, so items sit flush against each other.
		listView = (PullToRefreshListView) findViewById(R.id.id_list);
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.transparent));
		listView.getRefreshableView().setDividerHeight(0);

		// An empty wrap_content header is added before the adapter is set.
		View view = new View(ActCampusStudentSearchResult.this);
		view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT,ListView.LayoutParams.WRAP_CONTENT));
		listView.getRefreshableView().addHeaderView(view);


		adapter = new SearchFriendCommonAdapter(this);
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_nearby_user;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows a count of "0" until the presenter reports a real count.
		this.showMessage(getString(R.string.unknown_count, "0"));
		setPresenter(new StudentSearchPresenter2());
	}
	@Override
	public void showPickedStudent(int count) {
		// Formats the count with the badge formatter and appends the search-count label.
		showMessage(LoochaNavigation.formatBadgeCount(count)+getString(R.string.search_count));
	}
	@Override
	public void showCursor(List<RecommendStudent> items, boolean refresh) {
		// The refresh flag passes through to the adapter, which decides whether to replace or
		// append the items.
		adapter.setItems(items, refresh);
	}
}
