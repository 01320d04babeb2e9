/*
 * Another empty CursorView specialization with Cursor as its data type.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface CursorLoadView extends CursorView<Cursor> {
}
