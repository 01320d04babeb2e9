/*
 * Shows telecom password adverts cached for the current user and asks the server for status on
 * each resume. initUIData restarts a CursorLoader on telecomPwdAdvertQueryUri, filtered by the
 * TelecomPwdAdvertInfo type name and LoochaCookie's user id. handleCursor parses the rows and
 * passes those whose type has bit 1 set to the view. onResume runs refreshAdverts on a ThreadPool
 * thread, which calls ServerStatusService.getStatusCode and only prints failures.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertView;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class TelecomAdvertPresenter extends BasePresenter2<AdvertView> implements BasePresenter<AdvertView> {

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.telecomPwdAdvertQueryUri);
            // The two placeholders take the class's full name and the current user id, in that
            // order.
            cursorLoader.setSelection("_type=? AND _user_id = ? ");
            cursorLoader.setSelectionArgs(new String[] {
                    TelecomPwdAdvertInfo.class.getName(),
                    LoochaCookie.getLoochaUserId()});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleCursor(loader,data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void handleCursor(Loader<Cursor> loader, Cursor c) {
            List<TelecomPwdAdvertInfo> list = new ArrayList<TelecomPwdAdvertInfo>();
            // A null or empty cursor leaves the view untouched. Rows present but none matching
            // still send an empty list.
            if (c != null && c.moveToFirst()) {
                // One CacheUniverseData is reused for every row, and its data is read right after
                // each fromCursor call.
                CacheUniverseData cuData = new CacheUniverseData<TelecomPwdAdvertInfo>();
                do {
                    // A row that fromCursor does not accept is skipped.
                    boolean nextLest = cuData.fromCursor(c, TelecomPwdAdvertInfo.class);
                    if (nextLest) {
                        TelecomPwdAdvertInfo info = (TelecomPwdAdvertInfo) cuData.data;
                        // Keeps rows with bit 1 set: type 3 (3&1=1) is kept, type 2 (2&1=0) is
                        // dropped.
                        if ((info.type & 1) > 0) {
                            list.add((TelecomPwdAdvertInfo) cuData.data);
                        }
                    }
                } while (c.moveToNext());

                getView().setAdvert(list);
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        restartLoader(R.id.id_telecom_pwd_adver_query_db, null, loaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs refreshAdverts on a ThreadPool thread rather than on the calling thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshAdverts();
            }
        });
    }

    /**
     * The status code returned is discarded, and any exception is only printed.
     */
    public void refreshAdverts(){
        try {
            ServerStatusService service = ProcessorFactory.getProcessor(ServerStatusService.class);
            service.getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
