/*
 * Declares a search screen that takes Cursor results flagged as final and as search mode, shows
 * search or history detail, removes one history entry or clears them all, and shows a classify
 * header and info block.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.mvp.view.ListLoadingView;

public interface RecommendSearchView extends ListLoadingView {
    void showEmptyState();
    void setSearchData(Cursor cursor,boolean isFinalResult, boolean isSearchMode);
    void showSearchDetail(String title,String content,String website,String mediaUrl);
    void showHistoryDetail(String title,String content,String website,String mediaUrl);
    void removeHistory(int position);
    void clearSearchHistory();
    AdapterRecommendInfo getSearchInfo();
    void showClassifyHeader(String name, String background, String description, String memberCount);
    void showClassifyInfo(String visitCount, String messageCount, String description, String announcement);
    /**
     * Overload of showEmptyState that also takes a count.
     */
    void showEmptyState(int count);
    void initRecyclerView();
}
