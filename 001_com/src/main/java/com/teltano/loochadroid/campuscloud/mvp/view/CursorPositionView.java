/*
 * Fixes CursorView to Cursor data and adds one setter taking an int list position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.CursorView;

/**
 * 定位到列表中的指定位置
 */
public interface CursorPositionView extends CursorView<Cursor> {

	void setCursorPosition(int position);
}
