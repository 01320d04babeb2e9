package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * The home page of the main screen: a notice tab page whose tabs are the home menus.
 */
public interface HomeTabView extends NoticeTabView, IViewDataLoading {
    int getNoticeCountAt(int idx);
    boolean hasNoticeAt(int idx);
    void onDataLoaded();
    void onHomeHidden();
    void onHomeShown();
    void onPageSelected(int position);
    void refreshOnRevisit();
    void setTitleMenu(TitleMenu titleMenu);
    void showTabById(int tabId);
}
