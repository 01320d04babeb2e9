package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter bound to one view inside the hosting activity.
 */
public interface ViewBoundPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
