/*
 * Extends IViewDataLoading with one method that hands an Android Cursor to the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.IViewDataLoading;

public interface CursorLoadingView extends IViewDataLoading {

    public void showCursor(Cursor cursor);
}
