/*
 * Fixes CursorView's type parameter to Cursor without adding any methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

public interface CursorDataView2 extends CursorView<Cursor> {
	
}
