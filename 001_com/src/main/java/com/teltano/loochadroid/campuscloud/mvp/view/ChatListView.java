/*
 * Cursor-backed chat screen: besides the cursor it shows a count, a title, the peer CacheUser and
 * error text, toggles commenting, clears input, scrolls to the end and exposes its
 * PMSendEditorView.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.mvp.view.CursorView;

public interface ChatListView extends CursorView<Cursor> {

    void showChats(Cursor cursor, boolean isPausing, boolean isRefresh);

    void showChatCount(int fixedCount);

    void showChatTitle(String title);

    void showChatUser(CacheUser chatUser);

    void showChatError(String error);

    void setCommentEnabled(boolean enabled);

    void clearInput();

    void scrollToEnd();

    PMSendEditorView getSendEditor();
}
