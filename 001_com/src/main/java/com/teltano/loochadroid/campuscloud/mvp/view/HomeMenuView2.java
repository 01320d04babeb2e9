/*
 * Loading view that renders a List of CacheHomeMenu items along with a String position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface HomeMenuView2 extends IViewDataLoading {

    void showHomeMenus(List<CacheHomeMenu> homeMenusFromCache, String position);
}
