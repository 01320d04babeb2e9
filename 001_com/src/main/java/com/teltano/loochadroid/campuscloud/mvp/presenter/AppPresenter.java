package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.utils.ads.LocationInfo;

public interface AppPresenter<V extends IView> extends BaseViewPresenter<V> {
    void launchApp();
    void setAppInfo(AppInfo appInfo);
    void setLocation(LocationInfo geoLocation);
}
