package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.UserNearBy;
import java.util.List;

public interface NearbySearchView extends IViewDataLoading {
    void setGender(int gender);
    void showUsers(List<UserNearBy> users, boolean append);
}
