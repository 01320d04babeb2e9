package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import java.util.ArrayList;
import java.util.List;

public interface NearbyUserView extends ListLoadingView {
    void showNearbyList(List<UserNearBy> nearByList, boolean refresh);
    void updateGender(int gender);
}
