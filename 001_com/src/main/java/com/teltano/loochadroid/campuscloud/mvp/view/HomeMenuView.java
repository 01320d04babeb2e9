/*
 * A data-loading view that is given the list of cached home menus to show.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface HomeMenuView extends IViewDataLoading {
    void setData(List<CacheHomeMenu> mHomeMenuList);
}
