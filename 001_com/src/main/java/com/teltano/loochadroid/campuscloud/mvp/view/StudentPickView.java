/*
 * Cursor-style view over RecommendStudent lists that can mark a picked student by position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface StudentPickView extends CursorView<List<RecommendStudent>> {

    void showPickedStudent(int position);
}
