package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * A presenter that loads the data its view shows.
 */
public interface IDataPresenter<V extends IView> extends IPresenter<FragmentActivity, V> {
}
