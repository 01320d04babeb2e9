/*
 * Loads media albums through the activity's loader manager into a list and reports album choices
 * to a listener. init must run before start, since it sets the loader manager, the adapter and the
 * media type that onCreateLoader uses to choose the image or video query. When a load finishes,
 * the first album, or null when none exist, is reported as selected, and each list click reports
 * the album under it. The context is held weakly, so callbacks arriving after the activity is gone
 * do nothing.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;

public class AlbumLoaderHelper implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	/**
	 * The loader is keyed by a resource id, so start and stop address the same loader.
	 */
	private final static int ALBUM_LOADER_ID = R.id.id_load_album;
	FileType mediaType = FileType.IMAGE;
	private AlbumCursorAdapter adapter;
	private WeakReference<Context> contextRef;
	private LoaderManager loaderManager;

	private AlbumSelectListener listener;


	@Override
	public void onLoadFinished(Loader cursorLoader, Object o) {
		onAlbumsLoaded(cursorLoader,(Cursor) o);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Context context = contextRef.get();
		if (context == null) return null;
		CursorLoader cs = null;
		if(mediaType == FileType.IMAGE){
			cs = MediaCursorLoader.imagesLoader(context);

		}else{
			cs = MediaCursorLoader.videosLoader(context);
		}
		return cs;

	}

	public void onAlbumsLoaded(Loader<Cursor> loader, Cursor cursor) {
		Context context = contextRef.get();
		if (context == null) return;
		// changeCursor closes the previous cursor once the new one is in place.
		adapter.changeCursor(cursor);
		if (cursor != null && cursor.moveToFirst()) {
			AlbumInfo albumInfo = AlbumInfo.fromCursor(cursor);
			if (listener != null) {
				listener.onAlbumSelected(albumInfo);
			}
		} else {
			if (listener != null) {
				listener.onAlbumSelected(null);
			}
		}
	}

	/**
	 * swapCursor with null drops the cursor without closing it, leaving that to the loader that
	 * owns it.
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		Context context = contextRef.get();
		if (context == null) return;
		adapter.swapCursor(null);
	}

	public void init(FragmentActivity activity, AlbumSelectListener listener, ListView listView,FileType mediaType) {
		this.contextRef = new WeakReference<Context>(activity);
		this.loaderManager = activity.getSupportLoaderManager();
		this.listener = listener;
		this.mediaType = mediaType;
		adapter = new AlbumCursorAdapter(activity, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Destroys the loader and drops the listener so no later load or click reports a choice.
	 */
	public void stop() {
		loaderManager.destroyLoader(ALBUM_LOADER_ID);
		listener = null;
	}

	public void start() {
		loaderManager.initLoader(ALBUM_LOADER_ID, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (listener != null) {
			// The adapter returns its cursor moved to the clicked row, so fromCursor reads that
			// album.
			Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
			AlbumInfo albumInfo = AlbumInfo.fromCursor(cursor);
			listener.onAlbumSelected(albumInfo);
		}
	}
}
