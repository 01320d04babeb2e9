/*
 * Loading view that renders a List of CacheSubClassify along with an isPaused flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSubClassify;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface SubClassifyView extends IViewDataLoading {

    void showSubClassifies(List<CacheSubClassify> subClassifies, boolean isPaused);
}
