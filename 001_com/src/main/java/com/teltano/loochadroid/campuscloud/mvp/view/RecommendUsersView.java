package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface RecommendUsersView extends IViewDataLoading {
    /*CHECK*/ void setRecommendUsers(recommendU[...] null arg0, boolean arg1);
    /*CHECK*/ void showLoading();
}
