/*
 * Declares a Cursor view for space messages that holds a CacheSpaceBase, replaces or appends
 * cursor data with a pull-down flag, clears the list and shows refreshing.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.CursorView;

public interface SpaceMessageView2 extends CursorView<Cursor> {
    void setRefreshing(boolean isRefreshing);
    void setSpaceBase(CacheSpaceBase spaceBase);
    void appendCursorData(Cursor cursor, boolean isPullDownRefresher);
    void setCursorData(Cursor cursor);
    void clearList();
}
