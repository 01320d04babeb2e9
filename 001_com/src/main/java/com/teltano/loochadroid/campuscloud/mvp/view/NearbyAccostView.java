package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface NearbyAccostView extends IViewDataLoading {
    /*CHECK*/ void onNearbyUsersReady();
    /*CHECK*/ void onSendSuccess();
    /*CHECK*/ void setTargetGender(int arg0);
    /*CHECK*/ void showLimitHint(int arg0);
}
