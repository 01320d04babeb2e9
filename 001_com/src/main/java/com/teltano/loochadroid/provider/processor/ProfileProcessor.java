package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.provider.ProviderUris;

/**
 * A student's profile for the college profile pages: the student processor fetches and caches it
 * in the _student table, whose columns the pages read.
 */
public class ProfileProcessor {

    private static ProfileProcessor instance;

    public static synchronized ProfileProcessor getInstance() {
        if (instance == null) {
            instance = new ProfileProcessor();
        }
        return instance;
    }

    public Cursor queryStudentProfile(Context context, String userId) {
        return DatabaseHelper2.getInstance().getReadableDatabase().query("_student", null, "_user_id=?", new String[]{userId},
                null, null, null);
    }

    /**
     * Fetches the student's profile from the server into the cache; 1 when it came, -1 on a
     * failure. isOnlyMember and notify are not needed: the student is fetched whole and the
     * profile observers are always told.
     */
    public int updateStudentProfile(String userId, boolean isOnlyMember, boolean notify) {
        try {
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(userId);
            // the student is stored on the database thread: the pages are told after that write
            DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() {
                    LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.PROFILE_URI, null);
                    return false;
                }
            });
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
