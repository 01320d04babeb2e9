/*
 * Shows one square thumbnail per cursor row, loading each row's SyncFile sub_uri. Each photo view
 * is tagged with its row position, or -1 when there is no cursor. Tapping a tagged photo walks the
 * whole cursor into two matching lists, files and per-row text messages, and opens the gallery at
 * the tapped index with request code 40.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.GalleryBrowserWithMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.CursorProcessor;
import com.teltano.loochadroid.ui.controls.download.SquareLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class AdapterPhotoGrid extends CursorSelectAdapter implements View.OnClickListener {

	/**
	 * Passed to the gallery as its "title" extra; it stays null unless set.
	 */
	private String title;
	public void setTitle(String title){
		this.title = title;
	}

	public AdapterPhotoGrid(Context context) {
		super(context, R.layout.campus_photo_grid_item);
	}

	/**
	 * Without a cursor, one view is still built and bound with a null cursor instead of deferring
	 * to the base class.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getCursor() == null) {
			view = convertView != null ? convertView : newView(mContext, null, parent);
			bindView(view, mContext, null);
		} else {
			view = super.getView(position, convertView, parent);
		}
		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		PhotoViewHolder holder = new PhotoViewHolder();
		holder.photo = (SquareLoadableImageView) v.findViewById(R.id.id_grid_photo_item);
		holder.photo.setOnClickListener(this);
		v.setTag(holder);
		return v;
	}

	/**
	 * With no cursor, or a cursor before its first row, p stays -1 and loadImage gets a null URL.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
		String photoUrl = null;
		int p = -1;
		if (cursor != null && (p = cursor.getPosition()) >= 0) {
			photoUrl = ((SyncFile) CursorProcessor.fromCursor(cursor).getBase()).sub_uri;
		}
		// The tag is set on the photo view, not the row, because the photo view is the one
		// carrying the click listener.
		holder.photo.setTag(com.teltano.loochadroid.R.id.position, p);
		holder.photo.loadImage(photoUrl);
	}

	@Override
	public void onClick(View view) {
		// A position of -1 marks a view bound without a cursor row, and clicks on it are ignored.
		int pos = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
		if (pos >= 0)
			collectAndOpen(pos);
	}

	private void collectAndOpen(int pos) {
		Cursor cursor = getCursor();
		// Does nothing for a null or empty cursor; moveToFirst also resets the cursor so the walk
		// covers every row.
		if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
			return;
		}
		ArrayList<SyncFile> files = new ArrayList<SyncFile>();
		ArrayList<String> spaceMessages = new ArrayList<String>();
		do {
			SyncFile cachedFile = (SyncFile) CursorProcessor.fromCursor(cursor).getBase();
			files.add(cachedFile);
			String spaceMessage = null;
			// The _text_message column is optional. A missing column or a null value adds "", so
			// spaceMessages stays aligned with files; for example, three rows with the middle one
			// lacking text give ["a", "", "c"].
			int index = cursor.getColumnIndex("_text_message");
			if (index != -1) {
				spaceMessage = cursor.getString(index);
			}
			if (spaceMessage == null)
				spaceMessage = "";
			spaceMessages.add(spaceMessage);
		} while (cursor.moveToNext());
		openGalleryBrowser(files, spaceMessages, pos);
	}

	/**
	 * Wraps each SyncFile in a CacheFile with its local_uri and 0; both branches build it the same
	 * way.
	 */
	private void openGalleryBrowser(ArrayList<SyncFile> files, ArrayList<String> spaceMessages, int index) {
		ArrayList<CacheFile> cacheFiles = new ArrayList<CacheFile>();
		for(SyncFile file : files){
			CacheFile cacheFile;
            if(StringUtils.isEmpty(file.file_id)){
				cacheFile = new CacheFile(file.local_uri, file, 0);
				// The id is the new CacheFile's own hashCode.
				cacheFile.id = cacheFile.hashCode();
            }else{
				cacheFile = new CacheFile(file.local_uri, file, 0);
				cacheFile.id = cacheFile.hashCode();
            }
            cacheFiles.add(cacheFile);
        }
		Intent intent = new Intent(getContext(), GalleryBrowserWithMessage.class);
		intent.putExtra("cacheFileList", cacheFiles);
		intent.putExtra("cache_space_message", spaceMessages);
		intent.putExtra("title", title);
		intent.putExtra("pic_index", index);
		// The result comes back under request code 40.
		startActivityForResult(intent, 40);
    }

	public static class PhotoViewHolder {
		public SquareLoadableImageView photo;
    }

}
