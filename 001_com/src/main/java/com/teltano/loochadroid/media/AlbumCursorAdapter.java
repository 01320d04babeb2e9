/*
 * Binds album rows from a media cursor into a list, showing each row's album name; the holder
 * stored in the view tag lets bindView reuse the view without looking it up again.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.R;


public class AlbumCursorAdapter extends CursorAdapter {

	AlbumViewHolder viewHolder;
	LayoutInflater inflater;

	public AlbumCursorAdapter(Context context, Cursor c) {
		// Registering a content observer makes the adapter refresh when the media content changes.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		inflater = LayoutInflater.from(context);
	}

	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View result = inflater.inflate(R.layout.layout_gallery_selector_list_item, viewGroup, false);
		viewHolder = new AlbumViewHolder();
		viewHolder.albumNameView = (TextView) result.findViewById(R.id.id_album_name);
		result.setTag(viewHolder);
		return result;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		viewHolder = (AlbumViewHolder) view.getTag();
		// The cursor is already on the row being bound, so fromCursor reads that album.
		AlbumInfo albumInfo = AlbumInfo.fromCursor(cursor);
		viewHolder.albumNameView.setText(albumInfo.getDisplayName(context));
	}

	static class AlbumViewHolder {
		TextView albumNameView;
	}
}
