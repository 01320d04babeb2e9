/*
 * A data-loading view for one emoji detail, with its own loading flag, an emoji count and a switch
 * for enabling buying.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.mvp.view.IViewDataLoading;

public interface EmojiDetailView extends IViewDataLoading {
    void showEmojiDetail(CacheEmojisDetail detail);

    void setEmojiLoading(boolean isLoading);

    void setEmojiCount(int count);

    void setBuyEnabled(boolean buyable);
}
