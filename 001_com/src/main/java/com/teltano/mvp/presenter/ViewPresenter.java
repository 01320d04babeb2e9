package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter of one view in the hosting activity.
 */
public interface ViewPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
