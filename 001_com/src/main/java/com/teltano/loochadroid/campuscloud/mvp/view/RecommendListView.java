/*
 * Declares a loading list screen for recommendations fed by a Cursor with final-result and
 * no-recommend flags, plus calls to show tips, the empty state and item detail, and to refresh,
 * remove or select items by position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.mvp.view.ListLoadingView;

public interface RecommendListView extends ListLoadingView {
    void showEmptyState();
    void setRecommendData(Cursor cursor, boolean isFinalResult, boolean isNoRecommend);
    void showTip(String content);
    void showDetail(String title,String content,String website,String adsUrl);
    void showSearchResult(boolean isEdit,String content,String title,String website,String mediaUrl,String log,String type);
    /**
     * Returned as the support-library CursorAdapter type rather than a concrete adapter class.
     */
    CursorAdapter getCursorAdapter();
    AdapterRecommendInfo getRecommendInfo();
    void refreshList();
    void removeItem(int position);
    void selectItem(int position);
}
