package com.teltano.loochadroid.college.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.EntertainmentCenterView;

/**
 * Opens the page of the tapped tile of an entertainment center screen.
 */
public interface EntertainmentCenterPresenter<V extends EntertainmentCenterView> extends IPresenter<Context, V> {

    void handleClick(int viewId);
}
