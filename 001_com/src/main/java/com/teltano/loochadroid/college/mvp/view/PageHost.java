package com.teltano.loochadroid.college.mvp.view;

import android.util.SparseArray;

import com.teltano.loochadroid.college.appui.view.callback.MainPageCallback;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.mvp.view.IView;

/**
 * A page of the main screen's foot-bar tabs. The main screen asks it how its title looks (one
 * title, a popup of sub titles or a row of tabs), which notice types belong to each of its sub
 * pages, and tells it when it is shown, hidden or switched.
 */
public interface PageHost extends IView {

    enum TitleType {
        TAB, TITLE, POPUP
    }

    /**
     * A page with a popup title: the sub title selected in it.
     */
    interface PopupTitlePage extends PageHost {
        int getSelectedIndex();
    }

    /**
     * A page whose title tabs each show a popup of sub titles with icons and badges.
     */
    interface TabNoticePage extends PageHost {
        /**
         * For tab position, the sub titles, each as {key, title, subtitle}.
         */
        CharSequence[][] getTabSubTitles(int position);

        int[] getTabIcons(int position);

        int[] getTabBadges(int position);
    }

    CharSequence[] getTabTitles();

    TitleType getTitleType();

    /**
     * The notice types of each sub page, keyed by its position; null or empty for none.
     */
    SparseArray<int[]> getNoticeTypeMap();

    void setOnPageScrollChangeListener(MainPageCallback listener);

    void setTitleMenu(TitleMenu menu);

    void refreshPage(int position);

    /**
     * Shows sub page index; a page with one sub page has nothing to switch.
     */
    default void setCurrentPage(int index) {
    }

    default void onPageShown() {
    }

    default void onPageHidden() {
    }

    default void onPageResume() {
    }

    default void onPagePause() {
    }

    /**
     * Whether the title tab at position opens its popup of sub titles.
     */
    default boolean isRollItemSelected(int position) {
        return false;
    }

    /**
     * The sub title selected in the popup of the title tab at position.
     */
    default int getCurrentPopIndex(int position) {
        return 0;
    }

    /**
     * The title tab at position was tapped: its sub page shows.
     */
    default void onTabSelected(int position) {
        setCurrentPage(position);
    }
}
