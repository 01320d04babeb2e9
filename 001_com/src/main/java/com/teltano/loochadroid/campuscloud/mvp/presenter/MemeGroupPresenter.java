package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface MemeGroupPresenter<V extends IView> extends BasePresenter<V> {
    /*CHECK*/ void handleTitleButtonClick(int arg0);
}
