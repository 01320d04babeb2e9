/*
 * A lifecycle view with one method for replacing its content cursor with a new one.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.LifecycleView;

public interface CursorContentView extends LifecycleView {

	/**
	 *
	 * @param content
	 *            内容Cursor
	 */
	void swapContentCursor(Cursor content);
}
