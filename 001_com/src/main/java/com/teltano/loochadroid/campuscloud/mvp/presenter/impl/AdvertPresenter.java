/*
 * Shows the hot adverts of position type "15". A cursor loader reads the cached rows from the
 * local provider and passes them to the view, while an AdvertTypeLoader requests the same type
 * from the server. The remote request runs again whenever a login-success or logout string arrives
 * on the EventBus, so the registration made during initialization must be undone in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ExtraPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertView;
import com.teltano.loochadroid.campuscloud.task.AdvertTypeLoader;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvertPresenter extends BasePresenter2<HotAdvertView> implements FragmentPresenter<HotAdvertView>, ExtraPresenter<HotAdvertView> {

    @Override
    public void initUIData() {
        super.initUIData();
        // Reads cached adverts through advertCursorCallbacks; the remote sync below uses a
        // different loader id, so both loads run side by side.
        restartLoader(R.id.id_hot_advert_local, null, advertCursorCallbacks);
        // 远程数据同步
        Bundle bundle = new Bundle();
        bundle.putString("get_advert_type", "15");
        restartLoader(R.id.id_native_func_load, bundle, new AdvertTypeLoader(getContext(), this));
        try {
            // Registration is wrapped so that an EventBus failure, such as registering the same
            // instance twice, is printed instead of aborting initialization.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Only the login-success and logout actions trigger a reload, and any other string event
        // is ignored; restarting under the same id replaces the earlier remote load.
        if (TextUtils.equals(event, BroadcastActions.loginSuccessAction) ||
                TextUtils.equals(event, BroadcastActions.logoutAction)) {
            Bundle bundle = new Bundle();
            bundle.putString("get_advert_type", "15");
            restartLoader(R.id.id_native_func_load, bundle, new AdvertTypeLoader(getContext(), this));
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> advertCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.hotAdvertQueryUri);
            // Filters the cached rows to position type "15", the same type sent to the remote
            // loader.
            cursorLoader.setSelection("_position_type=?");
            cursorLoader.setSelectionArgs(new String[]{"15"});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleAdvertCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void handleAdvertCursor(Loader<Cursor> loader, Cursor data) {
            List<CacheHotAdvert> advertList = new ArrayList<>();
            // A null or empty cursor still reaches the view as an empty list, so showHotAdverts is
            // called on every load.
            if (data != null && data.moveToFirst()) {
                do {
                    CacheHotAdvert hotAdvert = new CacheHotAdvert();
                    hotAdvert.fromCursor(data);
                    advertList.add(hotAdvert);
                } while (data.moveToNext());
            }
            getView().showHotAdverts(advertList);
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in initUIData; without it EventBus would keep a reference to
        // this presenter and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
