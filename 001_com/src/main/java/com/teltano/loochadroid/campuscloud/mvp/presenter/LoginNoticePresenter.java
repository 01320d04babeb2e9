package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.model.server.campus.LoginNotice;

public interface LoginNoticePresenter<V extends IView> extends BaseViewPresenter<V> {
    void clearNotices();
    void deleteNotice(LoginNotice notice);
    void dismissNotice(LoginNotice notice);
    void loadDistance(LoginNotice notice);
    void openChat(CacheUser user);
    void queryBlockState(String str);
    void showHeartbeat(LoginNotice notice);
    void showProfile(CacheUser user);
}
