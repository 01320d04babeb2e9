package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.campuscloud.appui.view.PullToHorizontalListView;
import com.teltano.loochadroid.model.server.UserNearBy;
import java.util.List;

public interface NearByView extends IViewDataLoading {
    void hideLoading();
    boolean onTrigger(final PullToHorizontalListView pullView, boolean hasHeader);
    void setDataList(List<UserNearBy> dataList);
    void showData();
    void showLoading();
    void showNoGps();
}
