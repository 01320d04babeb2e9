/*
 * Shows a grid of photo-wall items that can be edited, and adds more items when the grid is pulled
 * from its end. PhotoWallEditPresenterImpl drives the screen through the PhotoWallEditView
 * methods, which hand items, additions, removals and the title to AdapterCampusNetEditPhotoWall. A
 * spinner dialog is created on first use and reused to show and hide progress.
 */
package com.teltano.loochadroid.college.appui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.PhotoWallEditView;
import com.teltano.loochadroid.college.mvp.presenter.impl.PhotoWallEditPresenterImpl;
import com.teltano.loochadroid.college.mvp.presenter.PhotoWallEditPresenter;
import com.teltano.loochadroid.ui.adapter.AdapterCampusNetEditPhotoWall;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusNetPhotoWallEdit extends ActSlidingPullToRefreshBase<PhotoWallEditPresenter<PhotoWallEditView<List<CacheSpaceMessage>>>, GridView>
		implements PhotoWallEditView<List<CacheSpaceMessage>> {

	private AdapterCampusNetEditPhotoWall photoAdapter;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The optional "title" extra is read before super.onCreate runs.
		String title = null;
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		super.onCreate(savedInstanceState);
		attachPresenter(new PhotoWallEditPresenterImpl());
		// setTitleText is overridden below, so a non-empty extra title is passed to the photo
		// adapter. An empty or missing one falls back to the base class's setTitleResource.
		if (!TextUtils.isEmpty(title)) {
			setTitleText(title);
		} else {
			setTitleResource(R.string.profile_edit_photo_wall_titled);
		}
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_activities_users;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// PULL_FROM_END only allows pulling from the bottom, so there is no pull-down refresh from
		// the top.
		return PullToRefreshBase.Mode.PULL_FROM_END;
	}

	@Override
	protected PullToRefreshBase<GridView> createRefreshView() {
		PullToRefreshGridView photoWall = (PullToRefreshGridView) findViewById(R.id.id_grid);
		// The other view methods write to photoAdapter, so it is assigned here.
		photoAdapter = new AdapterCampusNetEditPhotoWall(this);
		photoWall.setAdapter(photoAdapter);
		return photoWall;
	}

	@Override
	public void setTitleText(String title) {
		photoAdapter.setTitleText(title);
	}

	@Override
	public void removeItem(int index) {
		photoAdapter.removeItem(index);
	}

	/**
	 * The dialog is created lazily on the first call, and later calls return that same instance.
	 * Its message text comes from the application context's resources.
	 */
	protected CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(AppContext.getInstance().getString(R.string.sending_sms_now));
		}
		return progressDialog;
	}

	@Override
	public void showProgress() {
		getProgressDialog().show();
	}

	@Override
	public void hideProgress() {
		getProgressDialog().dismiss();
	}

	@Override
	public void showItem(Object object) {
		// Objects that are not a CacheSpaceMessage are ignored without any error.
		if (object instanceof CacheSpaceMessage)
			photoAdapter.showItem((CacheSpaceMessage) object);
	}

	@Override
	public void addItem(String path) {
		photoAdapter.addItem(path);
	}

	@Override
	public void showItems(List<CacheSpaceMessage> list, boolean cleanOld) {
		photoAdapter.showItems(list, cleanOld);
	}

}
