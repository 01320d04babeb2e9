/*
 * Lists more funny tests in a pull-to-refresh list that can refresh from both ends, with rows
 * drawn by AdapterFunnyTestMore from a cursor the presenter supplies. A header view with no
 * content sits at the top of the list, and the row dividers are turned off.
 */
package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FunnyTestMorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IFunnyTestMoreView;
import com.teltano.loochadroid.ui.adapter.AdapterFunnyTestMore;

public class ActCampusFunnyTestMore extends ActSlidingPullToRefreshListView<FunnyTestMorePresenter, ListView> implements IFunnyTestMoreView {
	private AdapterFunnyTestMore adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.campus_more_test);
		attachPresenter(new FunnyTestMorePresenter());
	}

	@Override
	protected int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
		// Divider height and drawable are both cleared so rows sit directly against each other.
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setDivider(null);
		// A header with no content; it is added before setAdapter.
		View headerView = new View(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshListView.getRefreshableView().addHeaderView(headerView);
		adapter = new AdapterFunnyTestMore(this);
		refreshListView.getRefreshableView().setAdapter(adapter);
		return refreshListView;
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_campus_message;
	}

	@Override
	public void showCursor(Cursor funnyTestList, boolean isLoadMore) {
		// The whole cursor is swapped in whether this is a load-more or a refresh, so the
		// presenter is expected to pass the full list each time; isLoadMore is not used here.
		adapter.swapCursor(funnyTestList);
	}

	@Override
	public void showEmptyView(Object data) {
		// Nothing to list: the adapter lets go of its rows.
		adapter.swapCursor(null);
	}


}
