package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter bound to a view in the hosting activity.
 */
public interface IViewPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
