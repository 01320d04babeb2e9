package com.teltano.mvp.presenter;

import com.teltano.mvp.view.IView;

/**
 * The presenter that pages through the messages of a chat or a comment thread.
 */
public interface ChatMessageSource<V extends IView> extends PullToRefreshPresenter<V> {
}
