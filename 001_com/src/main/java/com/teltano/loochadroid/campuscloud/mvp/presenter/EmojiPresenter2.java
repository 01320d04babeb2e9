package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;

public interface EmojiPresenter2<V extends IView> extends BaseViewPresenter<V> {
    void deleteEmoji(CacheEmojisDetail detail);
    void openHistory(int id);
    void openSorting(int id);
}
