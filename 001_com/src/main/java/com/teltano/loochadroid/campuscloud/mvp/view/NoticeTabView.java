/*
 * Declares a notice header contract on IView. It covers a title setter, three show methods named
 * after the TitleType constants, tab titles, a scroll listener, a notice type map and tab
 * selection by index.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.util.SparseArray;

import com.teltano.loochadroid.campuscloud.appui.view.callback.TouchListener;
import com.teltano.mvp.view.IView;

public interface NoticeTabView extends IView {

    /**
     * Nested enums are implicitly static; these three constants are the values getTitleType can
     * return.
     */
    public static enum TitleType {
        TAB, TITLE, POPUP
    }

    void setTitle(String title);

    void showTabs();

    void showTitles();

    void showPopup();

    CharSequence[] getTabTitles();

    void setOnPageScrollChangeListener(TouchListener listener);

    /**
     * SparseArray maps primitive int keys to int arrays without boxing the keys.
     */
    SparseArray<int[]> getNoticeTypeMap();

    void refreshTabs();

    TitleType getTitleType();

    void selectTab(int index);
}
