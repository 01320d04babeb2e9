/*
 * Cursor-style view over RecommendStudent lists that can also show an int student count.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface RecommendStudentView2 extends CursorView<List<RecommendStudent>> {

    void setStudentCount(int count);
}
