/*
 * Loading view for CacheFriend search results, which can be cleared or replaced by a list.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface FriendSearchView extends IViewDataLoading {

    void clearResults();

    void setResultData(List<CacheFriend> results);
}
