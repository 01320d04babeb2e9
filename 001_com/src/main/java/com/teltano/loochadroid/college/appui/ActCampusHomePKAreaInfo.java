/*
 * Shows a pull-to-refresh list that works in one of two modes, chosen by the integer "type" extra
 * on the launching intent. Type 2 uses the pair-space title, a HandsAdapter and a visible header
 * image. Any other value, or no extra, uses the challenge title, an AdapterCampusHomePKAreaInfo
 * and a hidden header image. AreaTopicListPresenter is attached in onCreate and pushes rows back
 * through showCursor, which hands each new cursor to whichever adapter createRefreshView chose.
 */
package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AreaTopicListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusHomePKAreaInfo;
import com.teltano.loochadroid.ui.adapter.HandsAdapter;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;

@ActivityConfig(needLogin = true)
public class ActCampusHomePKAreaInfo extends ActSlidingPullToRefreshListView<AreaTopicListPresenter, ListView> implements
		CursorDataView {

	private CursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachPresenter(new AreaTopicListPresenter());
	}

	@Override
	protected int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// BOTH lets the list refresh when pulled from the top and load more when pulled from the
		// bottom.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView listView = (PullToRefreshListView) this.findViewById(R.id.id_water_fall_listview);
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		{
			// An empty zero-content header is added first, so the inflated top header becomes the
			// second header view.
			View headerView = new View(this);
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.getRefreshableView().addHeaderView(headerView);
		}
		{
			listView.getRefreshableView().addHeaderView(createTopHeader());
		}
		// The extra defaults to 1. For example, a missing extra or a value of 3 both fall through
		// to the challenge branch, and only exactly 2 selects the pair-space branch.
		int type = 1;
		if (getIntent() != null && getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 1);
		}
		if (type == 2) {
			setTitleResource(R.string.pair_space_message);
			adapter = new HandsAdapter(this, true);
		} else {
			setTitleResource(R.string.player_challenge);
			adapter = new AdapterCampusHomePKAreaInfo(this);
		}
		// showCursor dereferences this adapter, so it must be set here before any cursor arrives.
		listView.getRefreshableView().setAdapter(adapter);
		return listView;
	}

	private View createTopHeader() {
		View topView = LayoutInflater.from(this).inflate(R.layout.layout_hand_in_hand_top, null);
		// The type is read again on its own rather than shared with createRefreshView, so both
		// methods must apply the same rule of 2 versus anything else.
		int type = 1;
		if (getIntent() != null && getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 1);
		}
		SimpleLoadableImageView imageView = (SimpleLoadableImageView) topView.findViewById(R.id.id_pulltorefresh_head);
		imageView.setDefaultImage(0);
		imageView.setBrokenImage(0);
		if (type == 2) {
			imageView.load("file:///android_asset/res/drawable/hand_in_hand_post_head.jpg");
		} else {
			imageView.setVisibility(View.GONE);
		}
		return topView;
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.college_layout_campus_main_search_pk_control;
	}

	@Override
	public void showCursor(Cursor cursor, boolean cleanOld) {
		// CursorAdapter.changeCursor closes the previous cursor. The cleanOld flag is not
		// consulted, so each call fully replaces the list contents.
		adapter.changeCursor(cursor);
	}
}
