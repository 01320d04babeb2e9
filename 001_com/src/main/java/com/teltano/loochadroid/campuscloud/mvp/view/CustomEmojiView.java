/*
 * A data-loading view that shows a list of custom emojis and is told when they refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface CustomEmojiView extends IViewDataLoading {
    void showCustomEmojis(List<CacheCustomEmoji> emojis);

    void onEmojiRefresh();
}
