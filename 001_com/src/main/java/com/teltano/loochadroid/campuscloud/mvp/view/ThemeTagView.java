/*
 * Binds CursorView to Cursor and adds one method that receives a ThemeTag object.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.mvp.view.CursorView;

public interface ThemeTagView extends CursorView<Cursor> {

	public void showTheme(ThemeTag theme);
}
