/*
 * Presenter bound to a FragmentActivity and view V with one argument-less refresh command.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface RefreshPresenter2<V extends IView> extends IPresenter<FragmentActivity,V> {
    public void refresh();
}
