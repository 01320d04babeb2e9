package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheUser;

/**
 * A strip of recommended users: loads them page by page or by tab and opens a user by the way it
 * was picked.
 */
public interface MemePresenter<V extends IView> extends BaseViewPresenter<V> {
    void loadRecommendations();
    void loadRecommendationsByTab(Long tabIndex);
    void onUserClick(int type, CacheUser user);
}
