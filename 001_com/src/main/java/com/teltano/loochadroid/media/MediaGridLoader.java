/*
 * Drives the media grid. attach installs a MediaGridAdapter on a GridView and records the media
 * type and camera option; loadAlbum then starts or restarts the single loader for a chosen album.
 * onCreateLoader picks the image or video query. Each finished load clears the adapter's items
 * before handing over the new cursor, so getItems afterwards lists only that album's real media.
 * Callbacks do nothing once the weakly held activity is gone.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.GridView;

import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaGridLoader implements LoaderManager.LoaderCallbacks {

    private static final int LOADER_ID = R.id.id_load_pciture;
    private LoaderManager loaderManager;
    private WeakReference<Context> contextRef;
    private MediaGridAdapter adapter;
    FileType mediaType = FileType.IMAGE;
    private boolean showCamera;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // args come from loadAlbum, which stores the album under this key; with no album, no
        // loader is created.
        AlbumInfo album = (AlbumInfo) args.getSerializable("selected_album");
        if(album == null){
            return null;
        }
        if(mediaType == FileType.IMAGE) {
            return MediaCursorLoader2.createImageLoader(context, album, showCamera);
        } else {
            return MediaCursorLoader2.createVideoLoader(context, album, showCamera);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateCursor(loader, (Cursor) data);
    }

    public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Clearing first is required because swapCursor, reached through changeCursor, appends the
        // new rows to items; changeCursor also closes the previous cursor.
        adapter.clearItems();
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        adapter.clearItems();
        // swapCursor, unlike changeCursor, leaves the old cursor open, since the loader owns it
        // during a reset.
        adapter.swapCursor(null);
    }

    public void attach(@NonNull FragmentActivity activity, @NonNull GridView gridView, ImageSelectionListener listener, FileType type, boolean showCamera, boolean selectable) {
        contextRef = new WeakReference<Context>(activity);
        loaderManager = activity.getSupportLoaderManager();

        this.showCamera = showCamera;
        this.mediaType = type;
        adapter = new MediaGridAdapter(activity, null, listener, type, selectable);
        gridView.setAdapter(adapter);
    }

    /**
     * Returns an empty list before attach; after attach it can return null until the first load
     * clears the items.
     */
    public List<MediaItem> getItems() {
        if (adapter != null) {
            return adapter.getItems();
        } else {
            return new ArrayList<MediaItem>();
        }
    }

    /**
     * Rebinds the visible cells, which reads selection state from the listener again.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void stopLoading() {
        loaderManager.destroyLoader(LOADER_ID);
    }

    /**
     * With an album, restarts the loader so that the old query is dropped. With no album, a video
     * grid gets a cursor holding only the capture placeholder, whatever showCamera is; an image
     * grid is left unchanged.
     */
    public void loadAlbum(@Nullable AlbumInfo info) {
        if(info != null) {
            Bundle args = new Bundle();
            args.putSerializable("selected_album", info);
            loaderManager.restartLoader(LOADER_ID, args, this);
        } else if(mediaType == FileType.VIDEO) {
            // No album: show only the camera capture tile
            MatrixCursor cursor = new MatrixCursor(MediaCursorLoader2.IMAGE_PROJECTION);
            cursor.addRow(new Object[]{-1L, "Capture", -1, -1, 0, ""});
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            adapter.clearItems();
            adapter.changeCursor(cursor);
        }
    }
}
