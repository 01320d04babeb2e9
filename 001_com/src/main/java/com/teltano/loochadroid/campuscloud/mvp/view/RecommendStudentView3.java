/*
 * Declares a loading list screen whose RecommendStudent entries can be set, read back, cleared and
 * filtered by a key, with count and search key display.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface RecommendStudentView3 extends ListLoadingView {
	void setStudents(List<RecommendStudent> students, boolean isAll);
	List<RecommendStudent> getStudents();
	void clearStudents();
	void filterStudents(String key);
	void setStudentCount(int size);
	void setSearchKey(String key);
}
