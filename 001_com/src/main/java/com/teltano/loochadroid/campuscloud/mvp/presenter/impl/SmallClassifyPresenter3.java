/*
 * Shows one small category identified by the intent's "infoId" and lets the user subscribe to it.
 * initUIData reads the extras, then loads the category row from the local provider. A subscribed
 * row, or an intent marked as a subscription, scrolls the view to the top. bindView sends a
 * group-select request through GroupSelectLoader, or opens the login page when the user is logged
 * out, and deliverLoadResult reports the outcome with a toast.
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
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoaderResultPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SmallClassifyContract;
import com.teltano.loochadroid.campuscloud.mvp.view.ReloadView;
import com.teltano.loochadroid.campuscloud.task.GroupSelectLoader;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

public class SmallClassifyPresenter3 extends ConnectivityAwarePresenter<ReloadView> implements LoaderResultPresenter<ReloadView>,SmallClassifyContract<ReloadView> {
    /**
     * Holds the last row read from the cursor. It stays null until a matching row arrives.
     */
    CacheSmallClassify classify;
    String infoId;
    boolean isSubscription;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent actIntent = getContext().getIntent();
        if(actIntent != null){
            infoId  =actIntent.getStringExtra("infoId");
            isSubscription = actIntent.getBooleanExtra("is_subscription", false);
        }
        // Started after infoId is read, because onCreateLoader uses it as the only selection
        // argument.
        restartLoader(R.id.id_schoolmate_content,null,classifyLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> classifyLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.smallClassifyQueryUri);
            cursorLoader.setSelection("_id =? ");
            cursorLoader.setSelectionArgs(new String[]{infoId});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            bindClassify(loader,cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void bindClassify(Loader<Cursor> loader, Cursor cursor){
            if(cursor != null && cursor.moveToFirst()){
                classify = new CacheSmallClassify();
                classify.fromCursor(cursor);
                // The row's subcribe field is a nullable Integer, so it is null-checked before
                // comparing it to 1. The intent's subscription flag alone is enough to scroll.
                if((classify.subcribe != null && classify.subcribe == 1) || isSubscription){
                    getView().scrollToTop();
                }
            }
        }
    };

    @Override
    public void bindView(View v){
        if(LoochaCookie.isLoggedIn()){
            Bundle bundle = new Bundle();
            // The category id goes to the server as a long group id with select type 1.
            // ConvertUtil converts the infoId string.
            bundle.putLong("group_Id", ConvertUtil.stringToLong(infoId));
            bundle.putInt("select_type",1);
            restartLoader(R.id.id_subcribe_smallclassify, bundle, new GroupSelectLoader(getContext(),this));
        } else {
            CampusActivityManager.startLoginPage(getContext());
        }
    }

    @Override
    public void deliverLoadResult(Loader loader, EntityWrapper data) {
        destroyLoader(loader.getId());
        // Status code "0" counts as success: the view scrolls to the top and a success toast
        // shows. Any other code shows the failure toast.
        if(TextUtils.equals(data.getStatusCode(),"0")){
            getView().scrollToTop();
            ToastHelper.showToastWithDuration(getContext(),R.string.str_subcribe_sucess, 0, 1);
        } else {
            ToastHelper.showToastWithDuration(getContext(),R.string.str_action_failed, 0, 1);
        }
    }

    @Override
    protected void onNetworkRestored(){

    }
}
