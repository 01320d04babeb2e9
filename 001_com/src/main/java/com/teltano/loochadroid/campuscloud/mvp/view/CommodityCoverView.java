/*
 * Declares a view that receives a CoverInfo, a commodity id as a long, and two CacheCommodity
 * objects together with a CacheUser.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.view.IView;

public interface CommodityCoverView extends IView {

    public void showCover(CoverInfo coverInfo);

    /**
     * Both commodity parameters share one type, so the compiler cannot catch swapped arguments;
     * keep the declared order, with the old one second.
     */
    public void showCommodityUser(CacheCommodity cacheCommodity,CacheCommodity oldCacheCommodity,CacheUser user);

    public void setCommodityId(long id);
}
