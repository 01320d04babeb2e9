package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.util.HashMap;
import java.util.List;

/**
 * Sends a course of the college timetable (CampusCourseEditControl's save): one with no id yet (a
 * new course, or a copy of another's) is added, the user's own is changed. The timetable fetches
 * the user's courses again when it shows; a status the server refuses the course with (6: its
 * fields) comes to the listener through the upload's error path.
 */
public class CourseUploader extends CacheProcessor<UserCourseInfo> {

    @Override
    public Class getEntityClass() {
        return UserCourseInfo.class;
    }

    @Override
    public int upload(UserCourseInfo course, List<MContent> contents, Object param) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        UrlConstant url = UrlConstant.newCampusCourse;
        if (!TextUtils.isEmpty(course.getId())) {
            params.put("course_id", course.getId());
            url = UrlConstant.updateCampusCourse;
        }
        return NewBaseProcessor.postToCloud(params, url, course, ServerResponse.class) != null ? 0 : -1;
    }
}
