/*
 * List view contract fed by a database Cursor, with a separate plain message channel.
 */
package com.teltano.loochadroid.live.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.ListLoadingView;

public interface LiveCursorView extends ListLoadingView {
    void showCursor(Cursor cursor);

    void showMessage(String message);
}
