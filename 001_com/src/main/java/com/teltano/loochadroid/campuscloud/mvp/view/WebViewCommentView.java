package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;

public interface WebViewCommentView extends ListLoadingView {
    void notifyCommentsChanged();
    void onAllCommentsLoaded(Cursor data,boolean append);
    void onHotCommentsLoaded(Cursor data,boolean append);
    void onLoadMoreChanged(boolean loadingmore);
    void onRecommendInfoLoaded(Cursor cursor);
    void setSpaceBase(CacheSpaceBase cacheSpaceBase);
}
