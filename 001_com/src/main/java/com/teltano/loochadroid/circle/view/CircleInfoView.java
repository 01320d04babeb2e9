/*
 * View contract with one call that shows a community entry, plus the IViewDataLoading callbacks.
 */
package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.mvp.view.IViewDataLoading;

public interface CircleInfoView extends IViewDataLoading {

    void showCircle(CommunityEntry communityEntry);
}
