package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface HotGroupPresenter<V extends IView> extends BaseViewPresenter<V> {
    /*CHECK*/ void onViewClick(int arg0);
    /*CHECK*/ void openGroup(Long arg0);
}
