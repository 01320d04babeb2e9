/*
 * Shows a pull-to-refresh list with two tabs that share one ListView, swapping between a comment
 * adapter and a reply adapter. Switching tabs records the mode, swaps the adapter, tells the
 * presenter which tab is active and asks it to reload. showCursor then routes the loaded items to
 * the adapter for the current mode. Item actions from either adapter are forwarded to the
 * presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectFlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivityReviewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RawListView;
import com.teltano.loochadroid.campuscloud.ui.adapter.MyCommentAdapter;
import com.teltano.loochadroid.campuscloud.ui.adapter.TelecomZoneAdapter;

import java.util.List;

public class ActTemplateMyComment extends ActSlidingPullToRefreshListView<ObjectFlagPresenter<RawListView>, ListView> implements ChatItemListener,RawListView {
	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_all_judges;
	}
	private MyCommentAdapter commentAdapter;
	private TelecomZoneAdapter replyAdapter;
	private ListView listView;
	/**
	 * False selects the comment tab; showCursor relies on this flag to pick which adapter receives
	 * items.
	 */
	private boolean replyMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.my_comment));
		// The "title" extra replaces the default title only when it is non-empty.
		if (getIntent() != null) {
			String title = getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				setTitleText(title);
			}
		}
		setPresenter(new ActivityReviewPresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Allows pulling only at the end of the list, so the list loads further pages rather than
		// refreshing from the top.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_list);
		pullToRefreshListView.getRefreshableView().setDividerHeight(0);
		commentAdapter = new MyCommentAdapter(this, this);
		replyAdapter = new TelecomZoneAdapter(this, this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(commentAdapter);
		RadioGroup tabLayout = (RadioGroup) findViewById(R.id.id_tab_layout);
		tabLayout.setVisibility(View.VISIBLE);
		RadioButton radioButton = (RadioButton) findViewById(R.id.id_tab_radio1);
		// Checked before the listener is attached, so this default selection does not call
		// switchTab; the comment adapter set above already matches it.
		radioButton.setChecked(true);
		tabLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.id_tab_radio1){
					switchTab(false);
				}else if(checkedId == R.id.id_tab_radio2){
					switchTab(true);
				}
			}
		});
		return pullToRefreshListView;
	}

	@Override
	public void showCursor(List items, boolean hasNext) {
		dismissDataLoadingView();
		if(!replyMode) {
			commentAdapter.setItems(items, hasNext);
		}else{
			replyAdapter.setItems(items,hasNext);
		}
	}

	@Override
	public void onItemClick(int action, Object value){
		// The action code and value are passed through unchanged; the presenter decides what each
		// action does.
		getPresenter().dispatchEvent(action,value);
	}

	@Override
	public void onItemClick(View view) {
	}

	public void switchTab(boolean isReply){
		// The mode is set before refreshData so that items arriving for the new tab go to the
		// matching adapter.
		replyMode = isReply;
		listView.setAdapter(isReply ? replyAdapter: commentAdapter);
		getPresenter().setActive(isReply);
		getPresenter().refreshData();
	}
}
