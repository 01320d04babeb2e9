/*
 * List view contract that receives pages of room elements, each flagged as a load-more page or a
 * fresh one.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LiveItemListView extends ListLoadingView {
    void showListItems(List<VideoRoomElement> elements, boolean isLoadMore);
}
