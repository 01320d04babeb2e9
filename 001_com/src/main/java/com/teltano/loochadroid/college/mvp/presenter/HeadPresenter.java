package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Loads the item shown in a detail page's head and pages through its parts.
 */
public interface HeadPresenter<E extends CacheSpaceBase, V extends MessageView<E>> extends BaseViewPresenter<V> {

    /**
     * Told when the head's item has been loaded; the page's own presenter listens.
     */
    interface OnLoadSpaceDetailListener {

        /**
         * @param userId the user whose page the item was opened from, may be null
         */
        void onSpaceDetailLoaded(CacheSpaceBase detail, String userId);
    }

    void setOnLoadSpaceDetailListener(OnLoadSpaceDetailListener listener);

    void loadDetail();

    void reload();

    void selectPage(int position);

    void loadMore();

    /**
     * The item the page's comments are published on; null until it is loaded.
     */
    E getPublisher();
}
