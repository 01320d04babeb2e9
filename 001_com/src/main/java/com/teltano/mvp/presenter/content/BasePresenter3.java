package com.teltano.mvp.presenter.content;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.mvp.view.ListLoadingView;

/**
 * A list page that shows the rows of a local query and refreshes them from the network: the
 * cursor loader watches getLocalDBQueryUri, and the network load (ListDataPresenter) writes the
 * new rows into it.
 */
public abstract class BasePresenter3<V extends ListLoadingView> extends ListDataPresenter<V> {
    @Deprecated
    protected int local_data_id = remote_data_id + 1;

    private final LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), getLocalDBQueryUri(), null, getLocalDBQuerySelection(),
                    getLocalDBQuerySelectionArgs(), getLocalDBQueryOrder());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onLocalDBQueryFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    public abstract Uri getLocalDBQueryUri();

    public abstract String getLocalDBQuerySelection();

    public abstract String[] getLocalDBQuerySelectionArgs();

    public String getLocalDBQuerySortOrder() {
        return null;
    }

    /**
     * A clause (" LIMIT n") put after the sort order of the local query; null for no limit.
     */
    public String getLocalDBQueryLimit() {
        return null;
    }

    private String getLocalDBQueryOrder() {
        String limit = getLocalDBQueryLimit();
        return limit == null ? getLocalDBQuerySortOrder() : getLocalDBQuerySortOrder() + limit;
    }

    /**
     * Gets each new result of the local query, on the main thread.
     */
    public abstract void onLocalDBQueryFinished(Cursor cursor);

    @Override
    public void initUIData() {
        super.initUIData();
        // The rows are watched from the start: the loader's cursor watches them only once it has
        // read them, so a change stored between its reading and its watching would reach no one.
        registerContentObserver(getLocalDBQueryUri());
        // Posted, so that the query is made after the page's own initUIData has read what it shows.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                restartCursorLoaderCallback();
            }
        });
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        // Run again with the current selection, which a page's tab may have changed since.
        if (uri.equals(getLocalDBQueryUri()) && getLoaderManager().getLoader(local_data_id) != null) {
            restartCursorLoaderCallback();
        }
    }

    /**
     * Runs the local query again, with the current selection.
     */
    protected void restartCursorLoaderCallback() {
        restartLoader(local_data_id, null, cursorCallbacks);
    }
}
