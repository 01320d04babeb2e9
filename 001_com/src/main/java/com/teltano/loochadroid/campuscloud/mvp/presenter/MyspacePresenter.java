package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface MyspacePresenter<V extends IView> extends BasePresenter<V> {
    void setActivityId2(String activityId);
    void setSingerId(String singerId);
}
