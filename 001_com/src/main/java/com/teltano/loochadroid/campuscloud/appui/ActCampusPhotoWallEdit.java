/*
 * Lets the user edit a photo wall shown in a pull-to-refresh grid. UserPhotoPresenter sends a
 * cursor through setItems and the owner id through setUserId, and both go to the grid adapter. The
 * title comes from an optional title extra and falls back to a string resource.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheListPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserPhotoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CacheListView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusEditPhotoWall;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusPhotoWallEdit extends ActSlidingPullToRefreshBase<CacheListPresenterContract<CacheListView<Cursor>>, GridView> implements CacheListView<Cursor> {

    private AdapterCampusEditPhotoWall adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The title extra is read before super.onCreate but applied only after it. For example,
        // title "My photos" shows that text, while a missing or empty extra shows
        // profile_edit_photo_wall_titled.
        String title = null;
        Intent intent = getIntent();
        if(intent!=null&&intent.hasExtra("title")){
            title=intent.getStringExtra("title");
        }
		super.onCreate(savedInstanceState);
		setPresenter(new UserPhotoPresenter());
		if(!TextUtils.isEmpty(title)){
            setTitleText(title);
        }else {
            setTitleResource(R.string.profile_edit_photo_wall_titled);
        }

	}

    @Override
    public String getPageId() {
        return "P_24_3";
    }

    @Override
	public int getThemeResId() {
		return R.style.WhiteBgTheme;
	}

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull is enabled at both the top and the bottom of the grid.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        PullToRefreshGridView pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.id_grid);
        // setItems and setUserId both use this adapter, so they must not run before
        // createPullRefreshView.
        adapter = new AdapterCampusEditPhotoWall(this);
        pullToRefreshGridView.setAdapter(adapter);
        return pullToRefreshGridView;
    }

    @Override
    public void setTemplateId(int id) {

    }

    @Override
    public void showUploadProgress() {

    }

    @Override
    public void hideUploadProgress() {

    }

    @Override
    public void setItems(Cursor cursor, boolean append) {
        // The append flag is ignored; each cursor replaces the adapter's previous one.
        adapter.changeCursor(cursor);
    }

    @Override
    public void addItem(Object object) {

    }

    @Override
    public void removeItem(String tag) {

    }

    @Override
    public void setUserId(String id) {
		adapter.setOwnerId(id);
    }

    @Override
    protected int getBodyLayoutId() {
        // The body layout supplies the id_grid view that createPullRefreshView looks up.
        return R.layout.layout_activities_users;
    }

}
