package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter whose context is the hosting activity.
 */
public interface BaseViewPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
