package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;

import com.teltano.loochadroid.database.DatabaseHelper2;

/**
 * The user's cached groups split by who made them: those the user joined and those the user
 * created (a class group made into a group). The user's name is not needed: groups carry their
 * owner's id.
 */
public class ProfileChangeProcessor {

    private static ProfileChangeProcessor instance;

    public static synchronized ProfileChangeProcessor getInstance() {
        if (instance == null) {
            instance = new ProfileChangeProcessor();
        }
        return instance;
    }

    public Cursor queryJoinedGroups(String userName, String userId) {
        return DatabaseHelper2.getInstance().rawQuery("SELECT * FROM _groups WHERE _owner_id<>? ORDER BY _create_time DESC",
                new String[]{userId});
    }

    public Cursor queryCreatedGroups(String userName, String userId) {
        return DatabaseHelper2.getInstance().rawQuery("SELECT * FROM _groups WHERE _owner_id=? ORDER BY _create_time DESC",
                new String[]{userId});
    }
}
