/*
 * Loads audio file paths from MediaStore through a LoaderManager and feeds them into a selectable
 * FileListAdapter. attach must run first: it stores the activity weakly, gets its loader manager
 * and installs the adapter. restartLoading and stopLoading then start and tear down the single
 * loader under LOADER_ID. Results arrive in onLoadFinished, which replaces the adapter's list.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileListManager implements LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID = R.id.id_load_music;
    private LoaderManager loaderManager;
    /**
     * Held weakly so that a pending loader does not keep the activity alive; each callback returns
     * early once the reference has been cleared.
     */
    private WeakReference<Context> contextRef;
    private FileListAdapter adapter;


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return AudioCursorLoader.createLoader(context);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        addPathsFromCursor(loader, (Cursor) data);
    }

    /**
     * Reads the DATA column of each row into a list and replaces the adapter's paths with it. An
     * empty cursor fails moveToFirst and leaves the previous list on screen.
     */
    public void addPathsFromCursor(Loader<Cursor> loader, Cursor cursor) {
        Context context = contextRef.get();
        if (context == null || cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            List<String> paths = new ArrayList<String>();
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                paths.add(path);
            } while (cursor.moveToNext());
            adapter.updatePaths(paths, false);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // An empty list with needClean false clears every row once the loader's data goes away.
        adapter.updatePaths(new ArrayList<String>(), false);
    }

    public void attach(@NonNull FragmentActivity activity, @NonNull PullToRefreshRecyclerView recyclerView, FileSelectionListener listener) {
        contextRef = new WeakReference<Context>(activity);
        loaderManager = activity.getSupportLoaderManager();
        adapter = new FileListAdapter(activity, listener);
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * restartLoader discards any earlier run, so each call queries MediaStore again from scratch.
     */
    public void restartLoading() {
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    public void stopLoading() {
        loaderManager.destroyLoader(LOADER_ID);
    }
}
