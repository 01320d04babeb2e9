/*
 * Declares a view-bound presenter that shows a whole list of cached home menu entries.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface MenuListPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showMenus(List<CacheHomeMenu> menus);
}
