/*
 * Reads the home menu rows tagged with the home school id from the local content provider through
 * a CursorLoader. It turns each row into a CacheHomeMenu, sorts them by their natural order and
 * gives the list to the view. initUIData starts the loader, and the loader's finish callback
 * passes the cursor on to loadMenus. showMenus goes the other way and saves a given list through
 * HomeMenuProcessor.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MenuListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeMenuView;
import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeMenuPresenter4 extends BasePresenter2<HomeMenuView> implements MenuListPresenter<HomeMenuView> {

    @Override
    public void initUIData() {
        super.initUIData();
        // No arguments are passed, because onCreateLoader builds its query from constants alone.
        restartLoader(R.id.id_local_home_menu,null,loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // No projection or sort order is set on this loader; the order comes from sortMenus
            // after loading.
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.homeMenuQueryUri);
            cursorLoader.setSelection("_school_id=?");
            cursorLoader.setSelectionArgs(new String[]{String.valueOf(HomeMenu.HOME_TAG_SCHOOL_ID)});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader,data);
        }

        public void onCursorLoaded(Loader<Cursor> loader,Cursor data){
            loadMenus(data);
        }

        // Nothing to release, because loadMenus copies every row into a CacheHomeMenu and keeps no
        // cursor reference.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void showMenus(List<CacheHomeMenu> menus) {
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).saveHomeMenus(menus);
    }

    void loadMenus(Cursor data){
        List<CacheHomeMenu> menuList = new ArrayList<CacheHomeMenu>();
        // A null or empty cursor skips both sorting and setData, so the view keeps whatever it
        // showed before.
        if(data!=null && data.moveToFirst()) {
            do{
                CacheHomeMenu menu = new CacheHomeMenu();
                menu.fromCursor(data);
                menuList.add(menu);
            }while (data.moveToNext());
            sortMenus(menuList);
            getView().setData(menuList);
        }
    }

    private void sortMenus(List<CacheHomeMenu> data){
        if(data!=null && !data.isEmpty()){
            // The order comes from CacheHomeMenu's own compareTo; the empty check only skips the
            // call.
            Collections.sort(data);
        }
    }
}
