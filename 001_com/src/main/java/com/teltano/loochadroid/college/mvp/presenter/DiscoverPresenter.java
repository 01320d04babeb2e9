package com.teltano.loochadroid.college.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.college.mvp.view.DiscoverView;
import com.teltano.mvp.presenter.IPresenter;

/**
 * Opens the page of the tapped entry of the "mine" tab.
 */
public interface DiscoverPresenter<V extends DiscoverView> extends IPresenter<Context, V> {

    void onViewClick(int viewId);
}
