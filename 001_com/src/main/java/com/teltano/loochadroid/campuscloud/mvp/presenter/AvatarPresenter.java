package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.view.View;
import com.teltano.loochadroid.cachebean.CacheUser;

public interface AvatarPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onClick(View v);
    void setClickable(boolean flag);
    void setUser(CacheUser user);
}
