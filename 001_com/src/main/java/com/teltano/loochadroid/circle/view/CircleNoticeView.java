/*
 * View contract for a paged notice list. It shows notices, reports refresh and load-more state,
 * toggles both gestures, and returns notice ids and CommunityNotice objects as ArrayLists.
 */
package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CircleNoticeEntry;
import com.teltano.loochadroid.model.server.CommunityNotice;
import com.teltano.mvp.view.ListLoadingView;

import java.util.ArrayList;
import java.util.List;

public interface CircleNoticeView extends ListLoadingView {
    void showNotices(List<CircleNoticeEntry> notices, boolean isRefresh);
    void updateStatus(boolean isRefresh, boolean isLoadingMore, boolean hasData);
    void setRefreshEnabled(boolean enable);
    void setLoadMoreEnabled(boolean enable);
    ArrayList<String> getNoticeIds();
    ArrayList<CommunityNotice> getNotices();
}
