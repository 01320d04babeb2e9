/*
 * Declares a Cursor-backed view that can be handed the current search text.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface CursorSearchView extends CursorView<Cursor> {
	void setSearchText(String content);
}
