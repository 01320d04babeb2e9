/*
 * Declares a loading list screen that receives hot adverts, and waterfall entries together with an
 * isDesc flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface WaterfallAdvertView extends ListLoadingView {
	void setHotAdverts(List<CacheHotAdvert> hotAdverts);
	void setWaterfalls(List<CacheWaterfall> waterFalls, boolean isDesc);
}
