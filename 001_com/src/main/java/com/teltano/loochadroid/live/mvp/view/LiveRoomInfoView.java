/*
 * Data-loading view that shows an anchor name together with a country and a city.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface LiveRoomInfoView extends IViewDataLoading {
    void showLiveInfo(String anchorName, String country, String city);
}
