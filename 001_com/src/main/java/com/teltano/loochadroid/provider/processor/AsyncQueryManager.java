package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;

import com.teltano.loochadroid.database.DatabaseHelper2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The counts that the college main screen and its guide panel show, read from the local tables: rows
 * of (type as text, count); type "1" is the unread personal messages of the user's conversations.
 * It also keeps the lists that are shown (their query Uris, one entry per registration) and tells
 * them when what they list changed elsewhere.
 */
public class AsyncQueryManager {

    private static AsyncQueryManager instance;
    private final List<Uri> registered = new CopyOnWriteArrayList<Uri>();

    public static synchronized AsyncQueryManager getInstance() {
        if (instance == null) {
            instance = new AsyncQueryManager();
        }
        return instance;
    }

    public void register(Uri uri) {
        registered.add(uri);
    }

    public void unregister(Uri uri) {
        registered.remove(uri);
    }

    public void registerUri(Uri uri) {
        register(uri);
    }

    public void unregisterUri(Uri uri) {
        unregister(uri);
    }

    /** The shown lists query again. */
    public void notifyRegistered() {
        for (Uri uri : registered) {
            LoochaApplication.getInstance().getContentResolver().notifyChange(uri, null);
        }
    }

    /** The user's unread personal messages, as one row of type "1". */
    public Cursor queryPmCount(String userId) {
        MatrixCursor result = new MatrixCursor(new String[]{"_type", "_count"});
        result.addRow(new Object[]{"1", countUnread()});
        return result;
    }

    /** What waits for the user, by type: the guide panel marks the messages item for type "1". */
    public Cursor queryRemindCounts(String userId) {
        return queryPmCount(userId);
    }

    private int countUnread() {
        Cursor c = null;
        try {
            c = DatabaseHelper2.getInstance().getReadableDatabase()
                    .rawQuery("SELECT SUM(_unread) FROM _conversations", null);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
