/*
 * Binds CursorView to Cursor and adds a Cursor method with scroll and receive flags. It also
 * exposes a PMSendEditorView getter.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.mvp.view.CursorView;

public interface PMSendView extends CursorView<Cursor> {

	public void showSendCursor(Cursor Cursor,boolean scrollToLast,boolean fromReceive);
	public PMSendEditorView getSendEditorView();

}
