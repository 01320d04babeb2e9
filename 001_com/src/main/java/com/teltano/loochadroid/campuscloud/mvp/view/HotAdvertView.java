/*
 * Extends IViewDataLoading with one method that receives a list of CacheHotAdvert objects.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface HotAdvertView extends IViewDataLoading {

	public void showHotAdverts(List<CacheHotAdvert> adverts);
}
