package com.teltano.loochadroid.provider.processor.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseCourse;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.callback.ResultCallback;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;

import java.util.HashMap;
import java.util.List;

/**
 * A user's course timetable: fetched from the server into the _course table, and read from it by
 * week (a course's week count lists its weeks as ",1,3,"). A change is told under URI_COURSE.
 */
public class CourseProcessor extends ServerRequestProcessor<ServerEntity<String>> {

    private static CourseProcessor instance;

    public static synchronized CourseProcessor getInstance() {
        if (instance == null) {
            instance = new CourseProcessor();
        }
        return instance;
    }

    /** The user's courses taught in the week. */
    public Cursor queryCourses(Context context, String userId, String week) {
        return OldDatabaseHelper.getInstance().rawQuery("SELECT * FROM _course WHERE _user_id = ? AND _week_count LIKE ?",
                new String[]{userId, "%," + week + ",%"});
    }

    /**
     * Fetches the user's courses (of the term, when one is given) on a thread of its own and
     * replaces the user's rows with them; the callback learns whether it worked.
     */
    public void syncCourses(final Context context, final String userId, final String termId, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_id", LoochaCookie.getLoochaUserId());
                    params.put("owner_id", userId);
                    if (termId != null) {
                        params.put("term_id", termId);
                    }
                    ServerResponseCourse response = requestAs(params, UrlConstant.campusCourses, ServerResponseCourse.class);
                    if (response != null && response.courses != null) {
                        OldDatabaseHelper.getInstance().execute(new CourseSaveTask(context, userId, response.courses.getList()));
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onComplete(success);
                }
            }
        }).start();
    }

    class CourseSaveTask extends DatabaseTask {
        private final Context context;
        private final String userId;
        private final List<UserCourseInfo> courses;

        CourseSaveTask(Context context, String userId, List<UserCourseInfo> courses) {
            this.context = context;
            this.userId = userId;
            this.courses = courses;
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
            db.execSQL("DELETE FROM _course WHERE _user_id = ?", new Object[]{userId});
            for (UserCourseInfo course : courses) {
                db.execSQL("INSERT INTO _course (_id, _user_id, _course_name, _addr, _teacher, _weekday, _start_classes,"
                        + " _end_classes, _week_count, _start_time, _continue_time) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{course.getId(), userId, course.getCourse_name(), course.getAddr(), course.getTeacher(),
                                course.getWeekday(), course.getStart_classes(), course.getEnd_classes(), course.getWeek_count(),
                                course.getStart_time(), course.getContinue_time()});
            }
            context.getContentResolver().notifyChange(ProviderUris.URI_COURSE, null);
            return false;
        }
    }
}
