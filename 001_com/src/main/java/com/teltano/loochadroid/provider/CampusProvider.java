/*
 * Serves read-only notice cursors for two content URIs under an authority taken from
 * BroadcastActions.getOldPackageName. onCreate stores that authority in a static field and only
 * then registers the URI patterns, because the matcher reads that field. query maps each matched
 * URI to a NoticeProcessor call and attaches the request URI to the cursor as its notification
 * URI. insert, delete and update change nothing.
 */
package com.teltano.loochadroid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;

public class CampusProvider extends ContentProvider {

    /**
     * Static so it can be read without a provider instance; it stays null until onCreate runs and
     * is rewritten by each onCreate.
     */
    public static String authority = null;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Must be assigned before registerUris, whose addURI calls read this field.
        authority = BroadcastActions.getOldPackageName(this.getContext());
        this.registerUris();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // No matched uri maps to a table, so the database query below never runs
        String tableName = null;
        switch (this.uriMatcher.match(uri)) {
            case 2307:
                // The first selection argument is read as the invite id text and converted with
                // ConvertUtil.stringToInt before the NoticeProcessor call; null or empty
                // selectionArgs pass 1 instead, so {"42"} queries with stringToInt("42") and {}
                // queries with 1.
                if(selectionArgs != null && selectionArgs.length > 0){
                    String inviteId = selectionArgs[0];
                    cursor = NoticeProcessor.getInstance().queryNotices(ConvertUtil.stringToInt(inviteId));
                }else{
                    cursor = NoticeProcessor.getInstance().queryNotices(1);
                }
                break;
            case 2315:
                cursor = NoticeProcessor.getInstance().queryUnreadNotices();
                break;
            default:{
                LogUtil.warn("LoochaProvider", "uri has no matched token");
            }
        }
        if (tableName != null) {
            SQLiteDatabase sqLiteDatabase = OldDatabaseHelper.getInstance()
                    .getReadableDatabase();
            if (null != sqLiteDatabase) {
                cursor = sqLiteDatabase.query(tableName, projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
        }
        // An unmatched URI leaves the cursor null, so null is returned with no notification URI;
        // otherwise observers on the cursor hear of changes reported for this URI through the
        // application's resolver.
        if (cursor != null) {
            cursor.setNotificationUri(this.getContext().getApplicationContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {
            // The match result is discarded and nothing is written, so update reports 0 rows for
            // every URI.
            this.uriMatcher.match(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected void registerUris() {
        this.uriMatcher.addURI(authority, "groups/invited",
                2307);
        this.uriMatcher.addURI(authority, "system/notice/unread",
                2315);

    }

}
