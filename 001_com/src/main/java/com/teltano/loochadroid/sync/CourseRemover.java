package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.util.HashMap;

/**
 * Takes a course off the college timetable (CampusCourseEditControl's delete): off the device's
 * timetable (the _course rows that CourseProcessor keeps), then off the server.
 */
public class CourseRemover extends BaseHandler<UserCourseInfo> {

    @Override
    public Class getEntityClass() {
        return UserCourseInfo.class;
    }

    @Override
    public void updateLocal(UserCourseInfo course) throws Exception {
        OldDatabaseHelper.getInstance().getWritableDatabase().delete("_course", "_id = ?", new String[]{course.getId()});
        LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.URI_COURSE, null);
    }

    @Override
    public void syncRemote(UserCourseInfo course) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("course_id", course.getId());
        NewBaseProcessor.postToCloud(params, UrlConstant.deleteCampusCourse);
    }
}
