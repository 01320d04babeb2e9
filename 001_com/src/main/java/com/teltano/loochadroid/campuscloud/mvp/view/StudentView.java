/*
 * Declares a Cursor view showing one CacheStudent, with a footer toggle driven by a final flag and
 * a student list refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.mvp.view.CursorView;

public interface StudentView extends CursorView<Cursor> {
	void setStudent(CacheStudent student);
	void setShowFooter(boolean isFinal);
	void refreshStudents();
}
