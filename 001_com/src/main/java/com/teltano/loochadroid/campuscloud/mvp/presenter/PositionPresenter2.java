/*
 * Fixes IPresenter's first type argument to FragmentActivity, keeps the view generic, and adds an
 * int page setter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface PositionPresenter2<V extends IView> extends IPresenter<FragmentActivity,V> {

    public void setPage(int index);
}
