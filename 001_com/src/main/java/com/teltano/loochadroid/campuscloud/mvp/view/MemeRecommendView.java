package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.campus.MemeRecommend;

public interface MemeRecommendView extends IViewDataLoading {
    /*CHECK*/ void onRecommendFailed(int arg0, Object arg1);
    /*CHECK*/ void setDatas(MemeRecommend arg0);
    /*CHECK*/ void showAnonymous();
}
