package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;

import com.teltano.loochadroid.database.DatabaseHelper;

/**
 * A user's works circle: the activities the user put a work up for, as the _proposers table of the
 * old database keeps them, newest first.
 */
public class WorksProcessor {

    private static WorksProcessor instance;

    public static synchronized WorksProcessor getInstance() {
        if (instance == null) {
            instance = new WorksProcessor();
        }
        return instance;
    }

    public Cursor queryWorks(Context context, String userId) {
        return DatabaseHelper.getInstance().rawQuery("SELECT * FROM _proposers WHERE _user_id=? ORDER BY _create_time DESC",
                new String[]{userId});
    }
}
