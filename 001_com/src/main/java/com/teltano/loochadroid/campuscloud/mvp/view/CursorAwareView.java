/*
 * Combines IView with CursorView fixed to Cursor and adds no methods of its own.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;
import com.teltano.mvp.view.IView;

public interface CursorAwareView extends IView, CursorView<Cursor> {
}
