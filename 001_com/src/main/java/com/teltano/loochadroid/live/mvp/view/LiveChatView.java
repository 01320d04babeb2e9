package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * Live chat list with an input box. The presenter reads and clears the input, and can scroll to
 * the newest entry.
 */
public interface LiveChatView extends ListLoadingView {
    void clearMessages();

    void showNames(List<String> names, boolean isAllHistoryes);

    void showItemsWithTitle(List<VideoRoomElement> elements, boolean isLoadMore, String title);

    String getInputText();

    void clearInput();

    void scrollToEnd();
}
