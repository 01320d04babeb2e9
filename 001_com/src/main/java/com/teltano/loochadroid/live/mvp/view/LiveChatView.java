package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * Live chat list with an input box. The presenter reads the input, resets the keyword and can
 * hide the search bar.
 */
public interface LiveChatView extends ListLoadingView {
    void hideSearchBar();

    void showNames(List<String> names, boolean isAllHistoryes);

    void showItemsWithTitle(List<VideoRoomElement> elements, boolean isLoadMore, String title);

    String getInputText();

    void clearInput();

    void resetKeyword();
}
