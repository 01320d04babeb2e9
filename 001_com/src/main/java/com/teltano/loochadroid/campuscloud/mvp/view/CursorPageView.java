/*
 * Declares a Cursor view that can replace or append page data, each with a delete flag, and be
 * told the current page number.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface CursorPageView extends CursorView<Cursor> {
    void setPageData(Cursor cursor, Boolean isDelete);
    void appendPageData(Cursor cursor, Boolean isDelete);
    void setPage(int page);
}
