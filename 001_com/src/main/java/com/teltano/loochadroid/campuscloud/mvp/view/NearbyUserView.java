package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import java.util.ArrayList;
import java.util.List;

public interface NearbyUserView extends ListLoadingView {
    /*CHECK*/ void getMapView();
    /*CHECK*/ void getTabIndex();
    /*CHECK*/ void moveToLocation(LocationInfo arg0);
    void setGender(int i);
    /*CHECK*/ void setGenderSelection(int arg0);
    /*CHECK*/ void setShowMap(boolean arg0);
    /*CHECK*/ void setUsers(ArrayList arg0, boolean arg1);
    /*CHECK*/ void showUsers(List<UserNearBy> arg0, boolean arg1);
}
