package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import java.util.ArrayList;
import com.teltano.loochadroid.model.server.UserNearBy;

public interface NearbyClassmateView extends IViewDataLoading {
    void showNearbyUsers(ArrayList<UserNearBy> users);
}
