/*
 * A cursor view fed with lists of recommended students. It also takes the current page, a school,
 * department and class filter, a keyword and a count, and it can be cleared.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface RecommendStudentView extends CursorView<List<RecommendStudent>> {

    void setRecommendPage(int currentPage);

    void showRecommendFilter(String schoolName, String departmentName, String className);

    void setRecommendKeyword(String keyword);

    void setRecommendCount(int count);

    void clearRecommend();
}
