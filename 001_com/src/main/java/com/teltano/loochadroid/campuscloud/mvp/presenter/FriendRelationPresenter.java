package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface FriendRelationPresenter<V extends IView> extends BasePresenter<V> {
    int getTabType();
    void onTabSelected(int resId);
    void startThirdPartyLogin();

}
