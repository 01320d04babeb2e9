/*
 * Holds one album row of a media cursor: bucket id, one media id, display name and item count.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

public class AlbumInfo implements Serializable {

	private final String bucketId;

	private final long albumId;

	private final String displayName;

	/**
	 * Kept as text, built from the count column's long value.
	 */
	private final String photoCount;

	public AlbumInfo(String bucketId, long albumId, String displayName, String photoCount) {
		this.bucketId = bucketId;
		this.albumId = albumId;
		this.displayName = displayName;
		this.photoCount = photoCount;
	}

	/**
	 * Reads the current row by column name, except the count, which has no MediaStore column name
	 * and is read by its place in MediaCursorLoader's projection.
	 */
	public static AlbumInfo fromCursor(Cursor cursor) {
		String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
		long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
		// column 3 is the "count(bucket_id) as count" projection
		String photoCount = "" + cursor.getLong(3);
		return new AlbumInfo(bucketId, albumId, displayName, photoCount);
	}

	public String getBucketId() {
		return bucketId;
	}

	/**
	 * Returns the stored name; the context is not used.
	 */
	public String getDisplayName(Context context) {
		return displayName;
	}
}
