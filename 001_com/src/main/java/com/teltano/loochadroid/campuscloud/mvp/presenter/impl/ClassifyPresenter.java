/*
 * Decides whether a small-classify screen should show its subscribe control, and subscribes the
 * logged-in user when it is clicked. initUIData takes the classify id and an already-subscribed
 * flag from the launching intent, then starts a cursor query for that classify row. The view's
 * subscribe control is hidden if the cached row or the flag says the user is subscribed. A click
 * runs a GroupSelectLoader that reports back through deliverLoadResult. That method destroys the
 * loader, hides the control on status "0" and broadcasts a success or failure message.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSmallClassify;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IClassifyContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IClassifyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IWaterfallSubscribePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IWaterfallSubscribeView;
import com.teltano.loochadroid.campuscloud.task.GroupSelectLoader;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;

public class ClassifyPresenter extends ConnectivityAwarePresenter<IWaterfallSubscribeView> implements IClassifyContentPresenter<IWaterfallSubscribeView>, IClassifyPresenter<IWaterfallSubscribeView>,
        IWaterfallSubscribePresenter<IWaterfallSubscribeView>, LoaderResultPresenter<IWaterfallSubscribeView> {

    @Override
    protected void onNetworkRestored() {

    }

    @Override
    public void initUIData() {
        super.initUIData();
        // The extras must be read before restartLoader below, because onCreateLoader builds its
        // selection argument from classifyId.
        Intent intent = getContext().getIntent();
        if (intent != null) {
            classifyId = intent.getStringExtra("infoId");
            isSubscription = intent.getBooleanExtra("is_subscription", false);
        }
        restartLoader(R.id.id_schoolmate_content, null, classifyLoaderCallbacks);
    }

    String classifyId;
    boolean isSubscription;
    CacheSmallClassify classify;

    /**
     * Queries the small-classify table for the single row whose _id equals classifyId and inspects
     * only its first row.
     */
    private LoaderManager.LoaderCallbacks<Cursor> classifyLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(FeatureUris.smallClassifyQuery);
            loader.setSelection("_id =? ");
            loader.setSelectionArgs(new String[]{classifyId});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                classify = new CacheSmallClassify();
                classify.fromCursor(data);
                // Either source is enough to hide the control: a cached subcribe value of 1, or an
                // is_subscription extra of true; a null subcribe falls back to the extra alone.
                if ((classify.subcribe != null && classify.subcribe == 1) || isSubscription) {
                    getView().hideSubscription();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void handleClick(View view) {
        if (LoochaCookie.isLoggedIn()) {
            Bundle parameter = new Bundle();
            // The id is passed as a long under group_Id with select_type 1; GroupSelectLoader gets
            // this presenter so its result arrives in deliverLoadResult.
            parameter.putLong("group_Id", ConvertUtil.stringToLong(classifyId));
            parameter.putInt("select_type", 1);
            restartLoader(R.id.id_subcribe_smallclassify, parameter, new GroupSelectLoader(getContext(), this));
        } else {
            // Logged-out users are sent to the login page instead of starting a request.
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    @Override
    public void deliverLoadResult(Loader loader, EntityWrapper data) {
        // The loader is destroyed first so a later click's restartLoader with the same id starts a
        // fresh request.
        destroyLoader(loader.getId());
        // Only status code "0" counts as success; any other code shows the failure string and
        // leaves the control visible.
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            getView().hideSubscription();
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.str_subcribe_sucess, 0, 1);
        } else {
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.str_action_failed, 0, 1);
        }
    }
}
