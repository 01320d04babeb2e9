package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheUser;

public interface IRecommendUsersPresenter<V extends IView> extends BaseViewPresenter<V> {
    void loadRecommendations();
    void loadRecommendationsByTab(Long tabIndex);
    void onUserClick(int type, CacheUser user);
}
