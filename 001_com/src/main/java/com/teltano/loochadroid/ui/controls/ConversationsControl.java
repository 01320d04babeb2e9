/*
 * Shows the conversation list with a header row that holds the anonymous chat entry, driven by a
 * MessageListPresenter2 that hands cursors to showCursor. getPullToRefreshBase builds the list,
 * adapter, header and presenter, with pull-to-refresh and load-more both turned off. The adapter
 * stays registered with MessageNoticeManager between onStart and onStop, and statistics stay
 * registered between onResume and onPause. onDestroy closes the adapter's cursor if it is still
 * open. As a NoticeTabView it offers one fixed title, and its other tab methods do nothing.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ListPageCallback;
import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyCursorView;
import com.teltano.loochadroid.campuscloud.mvp.view.NoticeTabView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.AdapterConversations;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;

public class ConversationsControl extends PullToRefreshLayout<PagePresenter<EmptyCursorView>, ListView> implements View.OnClickListener, ListPageCallback,
		EmptyCursorView, NoticeTabView {

	private PullToRefreshListView listView;
	private AdapterConversations conversationsAdapter;

	public ConversationsControl(Context context) {
		super(context);
		// Both constructors turn load-more off; pulling to refresh is turned off separately by
		// getRefreshMode.
		setLoadMoreEnabled(false);
	}

	public ConversationsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoadMoreEnabled(false);
	}

	@Override
	public void onDestroy() {
		// The adapter's cursor is closed here, before the base teardown runs.
		if (conversationsAdapter != null) {
			if (conversationsAdapter.getCursor() != null && !conversationsAdapter.getCursor().isClosed()) {
				conversationsAdapter.getCursor().close();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers the adapter that getPullToRefreshBase creates, so that setup has to run before
		// onStart.
		MessageNoticeManager.getInstance().registerObserver(conversationsAdapter);
	}

	@Override
	public void onStop() {
		MessageNoticeManager.getInstance().unregisterObserver(conversationsAdapter);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerStatistics();
	}

	@Override
	public void onPause() {
		unregisterStatistics();
		super.onPause();
	}

	@Override
	public void showCursor(Cursor cursor, boolean pFromLocal) {
		// changeCursor swaps the adapter's data for the presenter's cursor, and pFromLocal is not
		// used here.
		conversationsAdapter.changeCursor(cursor);
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// Besides returning the list, this method builds the adapter, header and presenter, so the
		// other methods rely on it having run.
		listView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
		conversationsAdapter = new AdapterConversations(getContext());
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_msg_view_head, null);
		view.findViewById(R.id.id_msg_anony_chat).setOnClickListener(this);
		// The header is added before setAdapter, which older Android versions require for list
		// headers.
		listView.getRefreshableView().addHeaderView(view);
		listView.setAdapter(conversationsAdapter);
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setSelector(com.teltano.loochadroid.vr.R.drawable.transparent);
		setPresenter(new MessageListPresenter2());
		return listView;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_conversation;
	}

	@Override
	public void setBackground(int pPBar) {
		listView.setBackgroundColor(pPBar);
	}

	private String[] tabTitles;

	@Override
	public CharSequence[] getTabTitles() {
		// The titles are built once and cached, with a single title for the only tab.
		if (tabTitles == null) {
			tabTitles = new String[] { LoochaApplication.getInstance().getString(R.string.str_campus_waterfall_item_pms_label) };
		}
		return tabTitles;
	}

	@Override
	public NoticeTabView.TitleType getTitleType() {
		return TitleType.TITLE;
	}

	@Override
	public void refreshTabs() {
	}

	@Override
	public SparseArray<int[]> getNoticeTypeMap() {
		SparseArray<int[]> map = new SparseArray<int[]>();
		// A new map is built on each call, and tab 0 is its only entry, mapped to a single notice
		// type.
		map.put(0, new int[] { 14 });
		return map;
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void showTitles() {
	}

	@Override
	public void showPopup() {
	}

	@Override
	public void showTabs() {
	}

	@Override
	public void selectTab(int pPosition) {
	}

	@Override
	public void setOnPageScrollChangeListener(TouchListener pOnPageScrollChangeListener) {
	}

	@Override
	public void onClick(View v) {
		// Only the anonymous chat button in the header has this listener, so its view id is what
		// the presenter receives.
		getPresenter().selectPage(v.getId());
	}
}
