/*
 * Cursor-backed conversation view: shows conversations with init and paused flags, an unread
 * count, the receiving CacheUser, an error at a list position and send success, and exposes its
 * PMSendEditorView.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.mvp.view.CursorView;

public interface PrivateMessageView extends CursorView<Cursor> {

    void showConversations(Cursor cursor, boolean isInit, boolean isPaused);

    void showUnreadCount(int count);

    void setCommentEnabled(boolean enabled);

    void showErrorAt(int position);

    void showReceiver(CacheUser user);

    void showSendSuccess();

    void clearInput();

    PMSendEditorView getSendEditor();
}
