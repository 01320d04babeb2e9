package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.CircleChatView;
import com.teltano.mvp.presenter.ListPresenter;

/**
 * The chat of one circle: its messages page by page, the banner and the jump to the unread ones.
 */
public interface CircleChatPresenter<V extends CircleChatView> extends ListPresenter<V> {
    /** Opens the circle's detail screen. */
    void openDetail(int unreadCount);

    void onViewClick(int viewId);

    /** The next message load jumps to the unread messages. */
    void setJumpPending(boolean jumpPending);
}
