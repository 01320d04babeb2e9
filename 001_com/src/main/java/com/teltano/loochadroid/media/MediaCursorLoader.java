/*
 * Builds cursor loaders that query images or videos grouped into one row per album, newest album
 * first.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class MediaCursorLoader extends CursorLoader {


	/**
	 * The order matters: AlbumInfo reads the count from the fourth column of this projection.
	 */
	private static final String[] PROJECTION = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, "count(" + MediaStore.Images.Media.BUCKET_ID + ") as count", };

	// the selection gets wrapped in parentheses, so the inner ")" and "(" let the GROUP BY through
	public static CursorLoader imagesLoader(Context context) {
		// The provider puts the selection in parentheses after WHERE, so the query becomes WHERE
		// (size > 0 or size is null) GROUP BY 1,(2), grouping rows by bucket id and bucket name.
		String selection = MediaStore.Images.Media.SIZE + " > 0 or " + MediaStore.Images.Media.SIZE + " is null"
				+ ") GROUP BY  1,(2";
		// The order by MAX of date taken sorts albums by the newest item in each group.
		return new MediaCursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, null,"MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC");
	}

	public static CursorLoader videosLoader(Context context) {
		String selection = MediaStore.Video.Media.SIZE + " > 0 or " + MediaStore.Video.Media.SIZE + " is null"
				+ ") GROUP BY  1,(2";
		return new MediaCursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, null,"MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC");
	}

	/**
	 * Private, so instances come only from the two factory methods.
	 */
	private MediaCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}
}
