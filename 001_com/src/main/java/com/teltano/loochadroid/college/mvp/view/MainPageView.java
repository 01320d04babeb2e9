package com.teltano.loochadroid.college.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The college main screen as its presenter drives it.
 */
public interface MainPageView extends IViewDataLoading {

    /**
     * The foot-bar position opened when nothing else is asked for.
     */
    int getDefaultTabIndex();

    void setCurrentPageIndex(int index);

    /**
     * Shows or hides the banner for a missing network or a server update.
     */
    void updateNetworkBanner();

    void refreshAvatar();

    void onPopMenuRefresh();

    /**
     * status 0 or 1: no upload runs (1: one just finished); other: uploading, at percent.
     */
    void onSyncStatusChanged(int status, int percent);

    void onLoginStateChanged(boolean isGuest);
}
