package com.teltano.loochadroid.circle.view;

import android.database.Cursor;

import com.teltano.mvp.view.ListLoadingView;

/**
 * The chat of one circle: its messages, its banner and the unread count.
 */
public interface CircleChatView extends ListLoadingView {
    void setCommunityId(String communityId);

    void setCommunityName(String name);

    void setCommunityInfo(String bannerImg, String bannerMsg, int taskCount, String privilege);

    void setMessageCursor(Cursor cursor, boolean isNeedRefresh);

    /** Scrolls back to the oldest of the given number of newest messages. */
    void jumpToUnread(int unreadCount);

    void showUnreadCount(int unread);

    void refreshAdapter();

    void markForceScrollToBottom();
}
