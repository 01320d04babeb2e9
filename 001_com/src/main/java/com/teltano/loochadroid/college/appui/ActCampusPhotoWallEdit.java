/*
 * Login-required screen for editing a photo wall, shown in a pull-to-refresh grid and driven by a
 * PhotoWallPresenter through the PhotoWallView callbacks. createRefreshView builds the grid's
 * adapter. onDataLoaded and notifyPhotoChanged both work through that adapter, so they depend on
 * createRefreshView having run first. Loaded cursors replace the adapter's data, and single-photo
 * change notices are passed on to the adapter by id.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.PhotoWallView;
import com.teltano.loochadroid.college.mvp.presenter.impl.PhotoWallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewPresenter;
import com.teltano.loochadroid.ui.adapter.AdapterCampusEditPhotoWall;

@ActivityConfig(needLogin = true)
public class ActCampusPhotoWallEdit extends ActSlidingPullToRefreshBase<ViewPresenter<PhotoWallView<Cursor>>, GridView>
		implements PhotoWallView<Cursor> {

	private AdapterCampusEditPhotoWall adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title extra is read before super.onCreate but applied only after it; when the extra
		// is missing or empty, the default title resource is used instead.
		Intent intent = getIntent();
		String title = null;
		if (intent != null && intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}

		super.onCreate(savedInstanceState);

		// The presenter is attached only after super.onCreate has returned.
		attachPresenter(new PhotoWallPresenter());

		if (!TextUtils.isEmpty(title)) {
			setTitleText(title);
		} else {
			setTitleResource(R.string.profile_edit_photo_wall_titled);
		}
	}

	@Override
	public int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_activities_users;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<GridView> createRefreshView() {
		// Casts the grid found in the body layout. The adapter is created only here, so it stays
		// null until the refresh view has been built.
		PullToRefreshGridView refreshView = (PullToRefreshGridView) findViewById(R.id.id_grid);
		adapter = new AdapterCampusEditPhotoWall(this);
		refreshView.setAdapter(adapter);
		return refreshView;
	}

	@Override
	public void onDataLoaded(Cursor cursor, boolean last) {
		// Each load hands the whole cursor to the adapter; the last flag plays no part here.
		adapter.setCursor(cursor);
	}

	@Override
	public void onRequestResult(Object object) {
	}

	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void showMessage(int id) {
	}

	@Override
	public void notifyPhotoChanged(String id) {
		adapter.notifyPhotoChanged(id);
	}

	@Override
	public void showMessage(String id) {

	}

}
