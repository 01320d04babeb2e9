package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface HotGroupPresenter<V extends IView> extends BaseViewPresenter<V> {
    void onViewClick(int viewId);
    void openGroup(Long groupId);
}
