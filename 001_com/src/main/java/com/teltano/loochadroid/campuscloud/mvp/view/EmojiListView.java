/*
 * A data-loading view that shows a list of emoji details and is told when that list refreshes.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface EmojiListView extends IViewDataLoading {
    void showEmojiList(List<CacheEmojisDetail> list);

    void onEmojiListRefresh();
}
