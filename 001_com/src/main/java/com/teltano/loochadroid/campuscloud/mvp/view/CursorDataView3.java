/*
 * Combines IView with a Cursor-typed CursorView and adds toggles for searching, the empty state
 * and whether the list is enabled.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;
import com.teltano.mvp.view.IView;

public interface CursorDataView3 extends IView,CursorView<Cursor> {
	void setSearching(boolean isSearching);
	void setEmpty(boolean isEmpty);
	void setListEnabled(boolean isEnabled);
}
