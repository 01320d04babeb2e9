/*
 * Binds CursorView to Cursor and declares no members, so it differs from CursorDataView2 only by
 * name.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface CursorEmptyView extends CursorView<Cursor> {

}
