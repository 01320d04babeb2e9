/*
 * Shows a user's personal space as a pull-to-refresh list, with a SpaceView header above and
 * SpaceItemAdapter rows below it. createRefreshView wires the whole screen: it attaches
 * UserSpacePresenterImpl, adds the header's presenter as a sub-presenter, and links pulling to the
 * scaling header image. The presenter then drives the view through showCursor, setSpaceShown and
 * onUserIdChanged. refreshSpace and loadMoreSpace are routed back to the presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.college.mvp.view.UserSpaceView;
import com.teltano.loochadroid.college.mvp.presenter.UserSpacePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.UserSpacePresenterImpl;
import com.teltano.loochadroid.ui.adapter.SpaceItemAdapter;
import com.teltano.loochadroid.ui.controls.SpaceView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.microvideo.VideoDecoder;

/**
 * Description: 个人的空间
 */
public class ActUserSpace extends ActSlidingPullToRefreshListView<UserSpacePresenter<UserSpaceView>, ListView> implements UserSpaceView {
	private PullToScaleView pullScaleView;
	protected SpaceItemAdapter spaceAdapter;
	private SpaceView spaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Auto-loading is switched on after the base onCreate has finished its setup.
		setAutoLoad(true);
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}
	
	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.id_loocha_space_list);
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setDivider(null);
		// The presenter is attached before the adapter is built, because the adapter takes
		// getPresenter() and the sub-presenter is added to it.
		attachPresenter(new UserSpacePresenterImpl());
		spaceView = new SpaceView(this);

		spaceView.pullScaleImage = (PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);

		spaceView.initHeader();
		spaceView.initContent();
		spaceView.setSpaceMessageStudentControlRef(this);
		getPresenter().addSubPresenter(spaceView.getPresenter());
		refreshListView.getRefreshableView().addHeaderView(spaceView);
		spaceAdapter = new SpaceItemAdapter(this, R.layout.layout_user_space_item, getPresenter());
		refreshListView.getRefreshableView().setAdapter(spaceAdapter);
		// NOHEAD is set as the pull type, and the pull distance goes to PullToScaleView. That view
		// passes it on to the header's pullScaleImage, so pulling down scales the image.
		refreshListView.setPullType(PullToRefreshBase.PullType.NOHEAD);
		pullScaleView = (PullToScaleView)findViewById(R.id.id_pull_to_scale_view);
		refreshListView.setPullYListener(pullScaleView);
		pullScaleView.setOnPullToScaleViewPullingListener(spaceView.pullScaleImage);
		return refreshListView;
	}

	@Override
	protected int getContentLayout() {
		return R.layout.layout_space_content_control_pull_to_refresh_width_pull_scale_head;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Video decoding pauses while the list flings and resumes once it is idle. A touch scroll
		// leaves the decoder as it is.
		if(scrollState == SCROLL_STATE_FLING){
			VideoDecoder.getInstance().pauseAllTasks();
		}else if(scrollState == SCROLL_STATE_IDLE){
			VideoDecoder.getInstance().resumeAllTasks();
		}
	}
	
	@Override
	public void showCursor(Cursor cursor, boolean refresh) {
		// The new cursor replaces the adapter's rows.
		spaceAdapter.setCursor(cursor);
	}

	@Override
	public void setSpaceShown(boolean isEmpty) {
		spaceView.showEmpty(isEmpty);
	}

	@Override
	public void onUserIdChanged(String userId) {
		if (this.spaceView != null) {
			this.spaceView.setUserId(userId);
		}
		// Both the header and the adapter get the new user id, so header data and row actions
		// refer to the same user.
		this.spaceAdapter.setUserId(userId);
	}

	@Override
	public void refreshSpace() {
		getPresenter().refresh();
	}

	@Override
	public void loadMoreSpace() {
		getPresenter().loadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed on to the SpaceView once the base class has handled them.
		if (this.spaceView != null) {
			this.spaceView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean allowPull() {
		return true;
	}
}
