package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheGroup;

public interface GroupListContract<V extends IView> extends BasePresenter<V> {
    void onGroupClick(CacheGroup group);
}
