/*
 * Loads the sub-categories of one category from the local content provider and passes them to the
 * view. showMessage takes the category id, stores it in classifyId and restarts a cursor loader.
 * The loader callbacks query the rows whose _classify_id matches that id, turn each row into a
 * CacheSubClassify and hand the resulting list to showSubClassifies.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSubClassify;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StringLoadingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SubClassifyView;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class SubClassifyPresenter extends BasePresenter2<SubClassifyView> implements StringLoadingPresenter<SubClassifyView> {

    /**
     * Read when the loader is created, so it must be set before restartLoader runs. It holds "-1"
     * until showMessage receives a non-empty id.
     */
    String classifyId = "-1";

    @Override
    public void initUIData() {
        super.initUIData();
    }

    @Override
    public void showMessage(String text) {
        // Empty or null text is ignored, which keeps the previous id and starts no query.
        if (!TextUtils.isEmpty(text)) {
            classifyId = text;
            // The loader id is the current time truncated to int, so successive calls normally get
            // different ids.
            restartLoader((int) System.currentTimeMillis(), null, loaderCallbacks);
        }
    }

    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.homeMenuVideoQueryUri);
            cursorLoader.setSelection("_classify_id=?");
            // The selection argument is read from the field when the loader is created, not when
            // showMessage was called.
            cursorLoader.setSelectionArgs(new String[]{classifyId});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor cursor) {
            bindSubClassifies(loader, cursor);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }


        public void bindSubClassifies(Loader<Cursor> loader, Cursor cursor) {
            List<CacheSubClassify> list = new ArrayList<>();
            // A null or empty cursor yields an empty list, and that empty list is still sent to
            // the view.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    CacheSubClassify cacheSubClassify = new CacheSubClassify();
                    cacheSubClassify.fromCursor(cursor);
                    list.add(cacheSubClassify);
                } while (cursor.moveToNext());
            }
            getView().showSubClassifies(list,false);
        }
    };

}
