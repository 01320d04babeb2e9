/*
 * Loads the home menu rows for the current school group through a cursor loader, sorts them, and
 * hands the list to the view. The view then reorders the list by moving one item from one index to
 * another. When init() is called after a move, it renumbers every item's user_order in list order
 * and saves the list through HomeMenuProcessor; it finishes the activity in every case. The menus
 * list and the orderChanged flag are the state shared between the loader callback, the move
 * handler and init().
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MenuPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SortHomeMenuView;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeMenuPresenter extends BasePresenter2<SortHomeMenuView> implements MenuPresenter<SortHomeMenuView> {

    /**
     * The list last shown to the view. The loader result replaces it, and showMenus replaces it
     * again with the list it is given, which it has reordered in place.
     */
    List<CacheHomeMenu> menus;
    /**
     * Set by every call to showMenus, even one where from equals to. Nothing in this class clears
     * it, so a reload after a move still leaves it set.
     */
    boolean orderChanged = false;

    @Override
    public void initUIData() {
        super.initUIData();
        restartLoader(R.id.id_local_home_menu, null, menuCallbacks);
    }

    /**
     * Moves the item at index from to index to by adjacent swaps, shifting the items in between by
     * one place. For example, [A,B,C,D] with from 1 and to 3 swaps (1,2) to give [A,C,B,D], then
     * swaps (2,3) to give [A,C,D,B]. The set call then writes B at index 3, where the swaps have
     * already carried it.
     */
    @Override
    public void showMenus(List<CacheHomeMenu> menus, int from, int to) {
        this.orderChanged = true;
        CacheHomeMenu moving = menus.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(menus, i, i + 1);
            }
        } else if (from > to) {
            for (int i = from; i > to; i--) {
                Collections.swap(menus, i, i - 1);
            }
        }
        menus.set(to, moving);
        this.menus = menus;
        getView().showMenuItems(this.menus);
    }

    /**
     * Numbers the items 1, 2, 3 and so on in their current list order, so the saved user_order
     * matches what the user last saw. When orderChanged is set, menus is not null, because
     * showMenus assigned it.
     */
    @Override
    public void init() {
        if (orderChanged) {
            int order = 1;
            for (CacheHomeMenu menu : menus) {
                menu.user_order = order++;
            }
            ProcessorFactory.getProcessor(HomeMenuProcessor.class).saveHomeMenus(menus);
        }
        getContext().finish();
    }

    /**
     * Sorts by the element type's natural ordering (its compareTo), in place.
     */
    private void sortMenus(List<CacheHomeMenu> menus) {
        Collections.sort(menus);
    }

    private LoaderManager.LoaderCallbacks<Cursor> menuCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.homeMenuQueryUri);
            // The selection has one placeholder, so exactly one argument is supplied. Logged-out
            // users get "-1" in place of the school group id.
            loader.setSelection("_school_id=?");
            if (LoochaCookie.isLoggedIn()) {
                loader.setSelectionArgs(new String[]{CampusSettings.getSchoolGroupId()});
            } else {
                loader.setSelectionArgs(new String[]{"-1"});
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onMenuCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        // Both branches of the type check add the row, so every row is kept whatever its type. A
        // null or empty cursor yields an empty list, which is still pushed to the view so any
        // previous items are cleared. The list is sorted only when at least one row was read.
        public void onMenuCursorLoaded(Loader<Cursor> loader, Cursor data) {
            List<CacheHomeMenu> menus = new ArrayList<CacheHomeMenu>();
            if (data != null && data.getCount() > 0) {
                if (data.moveToFirst()) {
                    do {
                        CacheHomeMenu m = new CacheHomeMenu();
                        m.fromCursor(data);
                        if (m.type.intValue() == 1) {
                            menus.add(m);
                        } else {
                            menus.add(m);
                        }
                    } while (data.moveToNext());
                    sortMenus(menus);
                }
            }
            HomeMenuPresenter.this.menus = menus;
            getView().showMenuItems(HomeMenuPresenter.this.menus);
        }
    };
}
