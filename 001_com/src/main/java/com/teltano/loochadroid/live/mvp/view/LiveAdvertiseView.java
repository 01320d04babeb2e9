/*
 * View contract for an advertising list. A caller pushes single room elements, pages of items with
 * a load-more flag, error text and cached advertisement info.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LiveAdvertiseView extends ListLoadingView {
    void showElement(VideoRoomElement videoRoomElement);

    void showAdvertiseItems(List<VideoRoomElement> items, boolean isLoadMore);

    void showAdvertiseError(String errorMessage);

    void setAdvertise(List<CacheAdverInfo> cacheAdverInfos);
}
