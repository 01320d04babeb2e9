/*
 * Loads and opens theme entries. initUIData starts two loaders: ThemeHeadLoader refreshes the head
 * data over HTTP, and ThemeCursorLoader queries stored themes of type 2 from the content provider.
 * Each cursor result becomes a list of CacheTheme objects and is passed to the view. applyTheme
 * opens the topic detail screen or the other detail screen, depending on the theme's tag id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTuCaoDetail;
import com.teltano.loochadroid.campuscloud.mvp.model.ThemeHeadProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeResultView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.CursorTaskLoader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ThemeListPresenter extends BasePresenter2<ThemeResultView> implements ThemePresenter<ThemeResultView> {
    @Override
    public void initUIData() {
        super.initUIData();
        Bundle bundle = new Bundle();
        // Starts without a forced refresh; ThemeHeadLoader still forces one when on Wi-Fi.
        bundle.putBoolean("force_refresh_theme_head", false);
        restartLoader(R.id.id_scroll_head, bundle, new ThemeHeadLoader(getContext(), this));
        restartLoader(R.id.id_theme_top, null, new ThemeCursorLoader(getContext(), this));

    }

    /**
     * A null or empty cursor gives an empty list, so the view is always updated, even when there
     * are no themes.
     */
    void onThemesLoaded(Loader<Cursor> loader, Cursor cursor) {
        List<CacheTheme> themes = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CacheTheme theme = new CacheTheme();
                theme.fromCursor(cursor);
                themes.add(theme);
            } while (cursor.moveToNext());
        }
        getView().setResultData(themes);
    }

    @Override
    public void applyTheme(CacheTheme theme) {
        // Tag id 1 opens the topic detail screen and any other tag id opens the other detail
        // screen. Both pass the message id and the same "_from" value.
        if (theme.getTagId() == 1) {
            Intent intent = new Intent(getContext(), ActTopicDetail.class);
            intent.putExtra("message_id", theme.messageId);
            intent.putExtra("_from", 6);
            // topic_type is 0 for classify id "1" and 1 for "23"; for any other classify id the
            // extra is left out.
            if (TextUtils.equals(theme.classifyId, "1")) {
                intent.putExtra("topic_type", 0);
            } else if (TextUtils.equals(theme.classifyId, "23")) {
                intent.putExtra("topic_type", 1);
            }
            CampusActivityManager.launchIntent(getContext(), intent);
        } else {
            Intent intent = new Intent(getContext(), ActTuCaoDetail.class);
            intent.putExtra("message_id", theme.messageId);
            intent.putExtra("_from", 6);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }


    /**
     * Queries only rows with _type 2, oldest _time first.
     */
    static class ThemeCursorLoader extends CursorTaskLoader {

        public ThemeCursorLoader(Context context, ThemeListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setSelection("_type = ? ");
            loader.setSelectionArgs(new String[]{String.valueOf(2)});
            loader.setSortOrder("_time ASC ");
            loader.setUri(FeatureUris.themeQuery);
            return loader;
        }

        /**
         * Nothing to release: onThemesLoaded copies each row into a list and keeps no cursor
         * reference.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            ((ThemeListPresenter) getPresenter()).onThemesLoaded(loader, cursor);

        }
    }

    /**
     * Used only to refresh the head data; its Integer result is not read here, and the loader
     * destroys itself when it finishes.
     */
    static class ThemeHeadLoader extends HTTPDataLoader {
        public ThemeHeadLoader(Context context, ThemeListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchHead();
        }

        public Integer fetchHead() throws ConnectException, HttpException, HttpRequestStatusException {
            boolean forceRefresh = getBundleArgs().getBoolean("force_refresh_theme_head", false);
            // On Wi-Fi a refresh is always forced, whatever the bundle says.
            if (NetworkUtils.isWifiConnected(getContext())) {
                forceRefresh = true;
            }
            return ProcessorFactory.get(ThemeHeadProcessor.class).refreshThemeHead(forceRefresh);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            if (getPresenter() != null)
                ((ThemeListPresenter) getPresenter()).destroyLoader(loader.getId());
        }
    }
}
