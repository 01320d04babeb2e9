/*
 * Loads the home menu rows stored for the fixed home-tag school id through a CursorLoader over the
 * home-menu content URI. It drops rows whose id is in a fixed exclusion set, sorts the rest and
 * hands them to the view. The view also gets the message id read from the launching intent.
 * initUIData reads that id before it restarts the loader, so the callbacks always see it.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MenuTagsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeMenuView2;
import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页菜单
 */
public class HomeMenuPresenter3 extends BasePresenter2<HomeMenuView2> implements MenuTagsPresenter<HomeMenuView2> {
	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if(intent != null){
			messageId = intent.getStringExtra("message_id");
		}
		// restartLoader rather than initLoader, so each initUIData call drops any earlier query
		// under this id and queries again.
		restartLoader(R.id.id_query_menu_tags, null, menuLoaderCallbacks);
	}

	private LoaderManager.LoaderCallbacks<Cursor> menuLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>(){

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader loader = new CursorLoader(getContext());
			loader.setUri(ContentUris2.homeMenuQueryUri);
			loader.setSelection("_school_id=?");
			// Only rows whose _school_id equals HOME_TAG_SCHOOL_ID are returned.
			loader.setSelectionArgs(new String[]{String.valueOf(HomeMenu.HOME_TAG_SCHOOL_ID)});
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<CacheHomeMenu> list = new ArrayList<CacheHomeMenu>();
			if(data != null) {
				// An empty cursor never calls showHomeMenus, so the view keeps its previous menus.
				if(data.moveToFirst()){
					do{
						CacheHomeMenu homeMenu = new CacheHomeMenu();
						homeMenu.fromCursor(data);
						// 去除根据菜单ID过滤进行过滤
						if(homeMenu.id != 3004  && homeMenu.id != MainPageTabView.defaultTabId &&
								homeMenu.id != 3006 && homeMenu.id !=1 && homeMenu.id !=23 && homeMenu.id !=3007
								&& homeMenu.id != 3008 && homeMenu.id != 3009 && homeMenu.id != 3010 ){
							list.add(homeMenu);
						}
					}while (data.moveToNext());
					// Sorting uses CacheHomeMenu's natural ordering, which needs it to implement
					// Comparable.
					Collections.sort(list);
					// Reached for any non-empty cursor, so if every row was excluded the view gets
					// an empty list.
					getView().showHomeMenus(list, messageId);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * Null until initUIData finds an intent carrying a "message_id" extra, and still null if that
	 * extra is absent.
	 */
	String messageId;
}
