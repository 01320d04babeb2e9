package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import java.io.File;

public interface AppPresenter<V extends IView> extends BaseViewPresenter<V> {
    String getDownloadUrl();
    void launchApp();
    boolean onDownloadComplete(String url, File result);
    void onDownloadFailed(String url, Exception e);
    void onDownloadProgress(String url, int progress);
    void onDownloadStart(String url);
    void setAppInfo(AppInfo appInfo);
    void setLocation(LocationInfo geoLocation);
}
