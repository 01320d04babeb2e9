package com.teltano.loochadroid.college.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.CursorListener;
import com.teltano.mvp.view.ListLoadingView;

/**
 * A detail page: the comments of one space item under the head that shows the item.
 */
public interface DetailView2 extends CursorListener<Cursor>, ListLoadingView {

    /**
     * The head's item is loaded.
     *
     * @param userId the user whose page the item was opened from, may be null
     */
    void onSpaceMessageLoaded(CacheSpaceBase spaceBase, String userId);

    /**
     * A page of comments arrived.
     *
     * @param isLocal true when it came from the local store
     */
    void onDataLoaded(boolean isLocal);

    /**
     * The list was pulled up for more.
     */
    void onLoadMore();
}
