/*
 * Runs a limited friend search for the submitted text and hands the matches to the view.
 * submitText packs the trimmed word and a limit of "4" into a bundle and restarts a loader under a
 * fixed id. The loader reads that bundle, asks the friend processor to query by group, copies each
 * cursor row into a CacheFriend and closes the cursor. When the load ends, the loader calls
 * onSearchFinished, which destroys the loader and passes the list to the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SubmitTextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendListView3;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class FriendMultiSearchPresenter extends BasePresenter2<FriendListView3> implements SubmitTextPresenter<FriendListView3> {

    /**
     * Last submitted text, stored untrimmed; only the copy put in the bundle is trimmed.
     */
    String searchWord;

    @Override
    public void submitText(String data) {
        // Either way searchWord ends up equal to data, so submitting the same text again still
        // restarts the search.
        if (!TextUtils.equals(this.searchWord, data)) {
            this.searchWord = data;
        }

        // Empty text starts no load and leaves the previous results on screen.
        if (!TextUtils.isEmpty(this.searchWord)) {
            Bundle bundle = new Bundle();
            bundle.putString("searchWord", searchWord.trim());
            // Passed as a string and handed through unchanged as the limit argument of the group
            // query.
            bundle.putString("limit", "4");
            restartLoader(R.id.id_search_multi, bundle, new FriendMultiSearchLoader(getContext(), this));
        }
    }

    private void onSearchFinished(Loader<EntityWrapper<List<CacheFriend>>> loader, EntityWrapper<List<CacheFriend>> data) {
        // The loader is destroyed once its result is used; the next submitText builds a new one
        // through restartLoader.
        destroyLoader(loader.getId());
        // A null wrapper changes nothing; a non-null one passes its entity on as it is, with no
        // check on the list.
        if (data != null) {
            List<CacheFriend> results = data.getEntity();
            getView().setResultData(results);
        }
    }

    static class FriendMultiSearchLoader extends HTTPDataLoader<List<CacheFriend>, FriendMultiSearchPresenter> {

        public FriendMultiSearchLoader(Context context, FriendMultiSearchPresenter presenter) {
            super(context, presenter);
        }

        public List<CacheFriend> searchFriends() throws ConnectException, HttpException, HttpRequestStatusException{
            Bundle bundle = getBundleArgs();
            String searchWord = bundle.getString("searchWord");
            String limit = bundle.getString("limit");
            Cursor cursor = ProcessorFactory.getProcessor(FriendProcessor.class).queryFriendsByGroup(searchWord,true,limit);
            List<CacheFriend> friendList = new ArrayList<CacheFriend>();
            // A null or empty cursor gives an empty list, never null; the do/while reads the row
            // that moveToFirst positioned before stepping on.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheFriend cacheFriend = new CacheFriend();
                    cacheFriend.fromCursor(cursor);
                    friendList.add(cacheFriend);
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) {
                // Closed here after all rows are copied, since the CacheFriend objects no longer
                // need it.
                cursor.close();
            }
            return friendList;
        }

        @Override
        public List<CacheFriend> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return this.searchFriends();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<List<CacheFriend>>> loader, EntityWrapper<List<CacheFriend>> data) {
            // The base handling runs first; only then does the presenter get the result.
            super.onLoadFinished(loader, data);
            getPresenter().onSearchFinished(loader, data);
        }
    }
}
