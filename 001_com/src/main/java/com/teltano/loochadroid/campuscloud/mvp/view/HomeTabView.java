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
    void switchToTab(int index);

    // The main screen speaks to its pages as notice tab pages; the home page answers under its own
    // names.

    /**
     * The main screen's refresh request reaches the home page as a revisit.
     */
    @Override
    default void refreshTabs() {
        refreshOnRevisit();
    }

    /**
     * The page the main screen leaves.
     */
    @Override
    default void showTabs() {
        onHomeHidden();
    }

    /**
     * The page the main screen shows.
     */
    @Override
    default void showTitles() {
        onHomeShown();
    }

    /**
     * A sub tab asked for by an intent's sub_tab_index: its position as a decimal string.
     */
    @Override
    default void setTitle(String subTabIndex) {
        switchToTab(Integer.parseInt(subTabIndex));
    }

    /**
     * The home page has no pending panel to show.
     */
    @Override
    default void showPopup() {
    }
}
