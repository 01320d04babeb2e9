package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * The head of a detail page: it shows the one space item the page is about.
 */
public interface MessageView<E extends CacheSpaceBase> extends IViewDataLoading {

    /**
     * @param initialize true for the first delivery of the item
     */
    void setDetail(E detail, boolean initialize);

    /**
     * @param isLoading true while the item is still being fetched
     */
    void setMessage(E message, boolean isLoading);
}
