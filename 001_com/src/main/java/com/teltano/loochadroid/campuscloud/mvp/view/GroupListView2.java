/*
 * Cursor-style view over a List of CacheGroup, with extra hooks for empty and refresh states.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface GroupListView2 extends CursorView<List<CacheGroup>> {

    void showGroupEmpty();

    void showGroupRefresh();
}
