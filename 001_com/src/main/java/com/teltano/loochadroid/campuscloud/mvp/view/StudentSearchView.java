/*
 * Cursor-style view over RecommendStudent lists that shows the search keyword and returns its
 * current students.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface StudentSearchView extends CursorView<List<RecommendStudent>> {

    void showKeyword(String keyword);

    List<RecommendStudent> getStudents();
}
