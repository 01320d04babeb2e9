/*
 * Loading view whose only addition sets a List of CacheFriend results.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface FriendListView3 extends IViewDataLoading {

    void setResultData(List<CacheFriend> results);
}
