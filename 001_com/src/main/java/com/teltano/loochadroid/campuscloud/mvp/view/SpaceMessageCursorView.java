/*
 * Cursor-backed message view: takes two header strings, a whole or paged cursor, a single
 * CacheSpaceMessage with a showDeleted flag, an empty state, and a refresh toggle.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.CursorView;

public interface SpaceMessageCursorView extends CursorView<Cursor> {

    void showMessageHeader(String fullHeader, String noticeHeader);

    void showMessages(Cursor cursor);

    void showMessagesPaged(Cursor cursor, boolean isPaused);

    void showMessage(CacheSpaceMessage spaceMessage, boolean showDeleted);

    void showMessageEmpty();

    void setMessageRefreshing(boolean isHidden);
}
