package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.utils.ads.LocationInfo;

public interface NearbyPresenter<V extends IView> extends BasePresenter<V> {
    void fillDataInCurrentPresenter();
    LocationInfo getSharedConfig();
    void setGender(int gender);
}
