/*
 * Declares a view-bound presenter that shows the slice of a cached emoji list given by start and
 * count, and selects one emoji by position.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface EmojiPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showEmojis(List<CacheEmojisDetail> emojis, int start, int count);
    void selectEmoji(int pos);
}
