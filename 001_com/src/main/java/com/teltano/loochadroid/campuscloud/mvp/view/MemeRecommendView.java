package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.campus.MemeRecommend;

public interface MemeRecommendView extends IViewDataLoading {
    void onRecommendFailed(int recommendType, Object arg1);
    void setDatas(MemeRecommend recommend);
    void showAnonymous();
}
