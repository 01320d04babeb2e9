package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;

public interface GroupDetailContract<V extends IView> extends BaseViewPresenter<V> {
    void onTabClick(int tabId);
    void openGroupDetail();
    void openMessageDetail(CacheSpaceMessage cacheElement);
    void openMessageEditor();

}
