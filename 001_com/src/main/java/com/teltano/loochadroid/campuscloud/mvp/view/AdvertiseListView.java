package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;

import java.util.List;

/**
 * Binds E to Object, so getData returns Object and callers must cast.
 */
public interface AdvertiseListView extends PagedListView<Object> {
    void setAdvertise(List<CacheAdverInfo> tAdverInfo);

    void appendAdverts(List<CacheHotAdvert> adverts);

    boolean onCancel();
    /** Ends the pull refresh. */
    void finishRefreshDelayed();
    /** Ends a load-more: hides the footer's loading row. */
    void hideFooterLoading();

}
