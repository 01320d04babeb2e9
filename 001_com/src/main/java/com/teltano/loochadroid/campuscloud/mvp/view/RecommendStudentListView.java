/*
 * Cursor-style view over a List of RecommendStudent with no further methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface RecommendStudentListView extends CursorView<List<RecommendStudent>> {
}
