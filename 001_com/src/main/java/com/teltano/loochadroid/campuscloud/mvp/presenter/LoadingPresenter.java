/*
 * Not generic: fixes IPresenter to a FragmentActivity and an IViewDataLoading view, and adds one
 * no-argument reload call.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IViewDataLoading;

public interface LoadingPresenter extends IPresenter<FragmentActivity, IViewDataLoading> {
    public void reloadData();
}
