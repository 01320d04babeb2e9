/*
 * Cursor-backed space view: shows a CacheSpaceBase with its name, a cursor either whole or paged
 * with an isPaused flag, empty and loading states, and toggles refreshing and editing.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.CursorView;

public interface SpaceBaseView2 extends CursorView<Cursor> {

    void showSpaceInfo(CacheSpaceBase spaceBase, String spaceName);

    void showSpaceCursor(Cursor cursor);

    void showSpaceCursorPaged(Cursor cursor, boolean isPaused);

    void showEmptyNews();

    void showSpaceEmpty();

    void setSpaceRefreshing(boolean isHidden);

    void showSpaceLoading();

    void setSpaceEditable(boolean editable);
}
