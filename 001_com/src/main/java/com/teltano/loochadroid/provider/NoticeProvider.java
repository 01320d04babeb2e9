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

/**
 * Read-only provider. insert, update and delete store nothing and report no change.
 */
public class NoticeProvider extends ContentProvider {

    public static String authority = null;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // The authority needs a context, so it is set here, before addUris registers paths under
        // it. The field is static and shared by all instances.
        authority = BroadcastActions.getOldPackageName(getContext());
        addUris();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String table = null;

        switch (uriMatcher.match(uri)) {
            // The first selection argument, when present, is converted to an int and passed to
            // queryInvitedGroups. Without arguments, 1 is passed.
            case 2307:
                if(selectionArgs!=null&&selectionArgs.length>0){
                    String id = selectionArgs[0];
                    cursor = NoticeProcessor.getInstance().queryNotices(ConvertUtil.stringToInt(id));
                }else{
                    cursor = NoticeProcessor.getInstance().queryNotices(1);
                }
                break;
            case 2315:
                cursor = NoticeProcessor.getInstance().queryUnreadNotices();
                break;
        }

        if (null != table) {
            SQLiteDatabase database = OldDatabaseHelper.getInstance().getReadableDatabase();
            if (database != null) {
                cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            }
        }

        if (cursor != null) {
            // Ties the cursor to this uri so that change notifications on it reach the cursor's
            // observers.
            cursor.setNotificationUri(getContext().getApplicationContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        try {
            uriMatcher.match(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    protected void addUris() {
        // These codes must match the case labels in query. An unmatched uri makes query return
        // null.
        uriMatcher.addURI(authority, "groups/invited", 2307);
        uriMatcher.addURI(authority, "system/notice/unread", 2315);
    }
}
