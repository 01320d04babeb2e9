/*
 * Shows a pull-to-refresh list of judge comments that loads further pages from the bottom. The
 * presenter supplies the items through showCursor, and item actions are forwarded back to it
 * through dispatchEvent.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectFlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivityJudgeCommentListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RawListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.ActivityJudgeCommentAdapter;

import java.util.List;

public class ActTemplateMyJudge extends ActSlidingPullToRefreshListView<ObjectFlagPresenter<RawListView>, ListView> implements ChatItemListener,RawListView {
	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_all_judges;
	}
	private ActivityJudgeCommentAdapter judgeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.informationdetail));
		setPresenter(new ActivityJudgeCommentListPresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		// The adapter is attached here, before any items exist; showCursor fills it later.
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
		pullToRefreshListView.getRefreshableView().setDividerHeight(0);
		judgeAdapter = new ActivityJudgeCommentAdapter(this, this);
		pullToRefreshListView.getRefreshableView().setAdapter(judgeAdapter);
		return pullToRefreshListView;
	}

	@Override
	public void showCursor(List items, boolean hasNext) {
		// The loading view is dismissed only while the presenter reports isActive() as false.
		// Items are passed to the adapter in both cases, along with whether more pages remain.
		if (!getPresenter().isActive()) {
			dismissDataLoadingView();
		}
		judgeAdapter.setItems(items, hasNext);
	}

	@Override
	public void onItemClick(int action, Object value){
		// The action code and value are passed through unchanged to the presenter.
		getPresenter().dispatchEvent(action,value);
	}

	@Override
	public void onItemClick(View view) {
	}
}
