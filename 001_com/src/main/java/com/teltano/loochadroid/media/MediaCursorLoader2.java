/*
 * Queries one album's images or videos from MediaStore, keeping only non-empty files with the
 * newest ids first. It can prepend a fake row that stands for the camera capture tile. That row
 * has id -1, which MediaGridAdapter uses to tell it apart from real media. One six-column
 * projection serves both images and videos, so MediaItem.fromCursor can read either.
 */
package com.teltano.loochadroid.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class MediaCursorLoader2 extends CursorLoader {

    /**
     * Column order matters: the placeholder rows built here and in MediaGridLoader list their
     * values in exactly this order.
     */
    protected static final String[] IMAGE_PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATA
    };
    private final boolean showCamera;

    public MediaCursorLoader2(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, boolean showCamera) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.showCamera = showCamera;
    }

    /**
     * Rows must match the album's bucket id and have a size above zero; info must not be null,
     * because its bucket id is read at once.
     */
    public static CursorLoader createImageLoader(Context context, AlbumInfo info, boolean showCamera) {
        return new MediaCursorLoader2(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?" +
                        " and (" +
                        MediaStore.Images.ImageColumns.SIZE + " > 0 " +
                        ")",
                new String[]{info.getBucketId()},
                MediaStore.Images.Media._ID + " DESC", showCamera);
    }

    public static CursorLoader createVideoLoader(Context context, AlbumInfo info, boolean showCamera) {
        return new MediaCursorLoader2(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?" +
                        " and (" +
                        MediaStore.Images.ImageColumns.SIZE + " > 0 " +
                        ")",
                new String[]{info.getBucketId()},
                MediaStore.Images.Media._ID + " DESC", showCamera);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (showCamera && hasCamera(getContext())) {
            // Prepend a placeholder row (id -1) for the camera capture tile
            MatrixCursor matrixCursor = new MatrixCursor(IMAGE_PROJECTION);
            // Values follow IMAGE_PROJECTION: id -1, the name "Capture", width and height -1, date
            // 0 and an empty path.
            matrixCursor.addRow(new Object[]{-1L, "Capture", -1, -1, 0, ""});
            // MergeCursor puts the placeholder ahead of the query rows, so the capture tile is the
            // first grid cell.
            Cursor[] cursors = {matrixCursor, cursor};
            return new MergeCursor(cursors);
        }
        return cursor;
    }

    private boolean hasCamera(Context context) {
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
