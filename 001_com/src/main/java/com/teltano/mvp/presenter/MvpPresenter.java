package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter of one screen in the hosting activity.
 */
public interface MvpPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
