/*
 * Searches friends for a confirmed query and shows the matches. confirmText clears the view's
 * results, then, for non-empty text, restarts a loader with the trimmed word. The loader queries
 * the friend processor, turns each cursor row into a CacheFriend, closes the cursor and returns
 * the list. onLoadFinished runs the base handling and then onSearchFinished, which destroys the
 * loader and gives the list to the view. Unlike the multi-search, no limit is passed.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.QueryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendSearchView;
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

public class FriendSearchPresenter extends BasePresenter2<FriendSearchView> implements QueryPresenter<FriendSearchView> {

    /**
     * Last confirmed text, stored untrimmed; only the bundle copy is trimmed.
     */
    String searchWord;

    @Override
    public void confirmText(String data) {
        if (!TextUtils.equals(this.searchWord, data)) {
            this.searchWord = data;
        }

        // Cleared before the empty check, so confirming empty text leaves the view with no
        // results.
        getView().clearResults();
        if (!TextUtils.isEmpty(this.searchWord)) {
            Bundle bundle = new Bundle();
            bundle.putString("searchWord", searchWord.trim());
            // Reuses the loader id of the multi-search presenter; each confirm builds a new loader
            // object that reports back to this presenter.
            restartLoader(R.id.id_search_multi, bundle, new FriendSearchLoader(getContext(), this));
        }
    }

    private void onSearchFinished(Loader<EntityWrapper<List<CacheFriend>>> loader, EntityWrapper<List<CacheFriend>> data) {
        // Destroying the finished loader means every confirm starts from a fresh loader.
        destroyLoader(loader.getId());
        // A null wrapper leaves the cleared view empty; otherwise its entity goes to the view
        // unchecked.
        if (data != null) {
            List<CacheFriend> results = data.getEntity();
            getView().setResultData(results);
        }
    }

    static class FriendSearchLoader extends HTTPDataLoader<List<CacheFriend>, FriendSearchPresenter> {

        public FriendSearchLoader(Context context, FriendSearchPresenter presenter) {
            super(context, presenter);
        }

        public List<CacheFriend> searchFriends() throws ConnectException, HttpException, HttpRequestStatusException{
            Bundle bundle = getBundleArgs();
            String searchWord = bundle.getString("searchWord");
            Cursor cursor = ProcessorFactory.getProcessor(FriendProcessor.class).queryFriends(searchWord,true);
            List<CacheFriend> friendList = new ArrayList<CacheFriend>();
            // A null or empty cursor yields an empty list, not null; the do/while copies the first
            // row before moving on.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheFriend cacheFriend = new CacheFriend();
                    cacheFriend.fromCursor(cursor);
                    friendList.add(cacheFriend);
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) {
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
            // Base handling first, then the presenter receives the result.
            super.onLoadFinished(loader, data);
            getPresenter().onSearchFinished(loader, data);
        }
    }
}
