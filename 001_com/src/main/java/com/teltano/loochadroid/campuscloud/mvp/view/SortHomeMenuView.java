package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import java.util.List;

public interface SortHomeMenuView extends IViewDataLoading {
    void drop(int from, int to);
    void showMenuItems(List<CacheHomeMenu> menus);
}
