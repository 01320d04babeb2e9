/*
 * Declares a view-bound presenter that initialises itself and shows a start-and-count slice of
 * cached home menu entries.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface MenuPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void init();
    void showMenus(List<CacheHomeMenu> menus, int start, int count);
}
