package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.MessageListView;

/**
 * My tasks: the sent tab (1) and the accepted tab (2).
 */
public interface MessageListContract<V extends MessageListView> extends TaskPresenter<V> {
    void switchTab(int tabIndex);
}
