/*
 * Static helpers that look up one image's MediaStore row from its content Uri and launch the
 * system camera. getImageInfo returns a MediaItem on every path. It is the real row when one is
 * found; otherwise it is a placeholder with an empty title and path, date "0" and -1 dimensions.
 */
package com.teltano.loochadroid.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.teltano.loochadroid.LoochaApplication;

public class MediaHelper {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static MediaItem getImageInfo(Uri uri) {
        Cursor cursor = null;
        try {
            // The id is the last path segment of uri, parsed by ContentUris.parseId; the query
            // always runs against the external images table, whatever table uri points to.
            cursor = LoochaApplication.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media._ID + "=?",
                    new String[]{String.valueOf(ContentUris.parseId(uri))},
                    null);
            if (null != cursor && cursor.moveToFirst()) {
                return MediaItem.fromCursor(cursor, FileType.IMAGE);
            } else {
                // No matching row: the parsed id is kept and the other fields get placeholder
                // values.
                return new MediaItem(ContentUris.parseId(uri), "", FileType.IMAGE, "0", "", -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure lands here, including a uri with no numeric id; parseIdOrDefault then
            // gives -1 when the id itself cannot be read.
            return new MediaItem(parseIdOrDefault(uri), "", FileType.IMAGE, "0", "", -1, -1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void startImageCapture(final Activity activity, int requestCode) {
        // Without a camera feature, no intent is sent, so no activity result arrives for
        // requestCode.
        if (!hasCamera(activity)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(intent, requestCode);
    }

    private static long parseIdOrDefault(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean hasCamera(Context context) {
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
