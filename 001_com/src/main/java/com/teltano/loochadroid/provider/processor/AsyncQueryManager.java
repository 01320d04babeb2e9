package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.teltano.loochadroid.database.DatabaseHelper2;

/**
 * The counts that the college main screen and its guide panel show, read from the local tables: rows
 * of (type as text, count); type "1" is the unread personal messages of the user's conversations.
 */
public class AsyncQueryManager {

    private static AsyncQueryManager instance;

    public static synchronized AsyncQueryManager getInstance() {
        if (instance == null) {
            instance = new AsyncQueryManager();
        }
        return instance;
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
