package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface ThemeTagPresenter<V extends IView> extends BasePresenter<V> {
    int getCount();
    void increment(int id);
    void setCount(int count);
}
