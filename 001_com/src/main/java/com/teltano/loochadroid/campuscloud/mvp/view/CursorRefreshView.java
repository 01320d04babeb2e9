/*
 * Extends IViewDataLoading with one Cursor-taking method; the final modifier on an interface
 * parameter does not bind implementations.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.IViewDataLoading;

public interface CursorRefreshView extends IViewDataLoading {

    public void updateCursor(final Cursor result);
}
