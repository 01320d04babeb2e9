/*
 * Declares a data-loading view that receives a CacheGroup, shows or removes a CacheSpaceMessage
 * and takes an int tab index.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.IViewDataLoading;

public interface SpaceMessageActionView extends IViewDataLoading {
    public void showGroup(CacheGroup group);

    public void showSpaceMessage(CacheSpaceMessage spaceMessage);

    public void removeSpaceMessage(CacheSpaceMessage spaceMessage);

    public void setTabIndex(int index);
}
