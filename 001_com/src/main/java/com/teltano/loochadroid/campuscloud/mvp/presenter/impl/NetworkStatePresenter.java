package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.view.IView;

/**
 * A presenter that hears when the device's network comes or goes and handles it in
 * onNetworkStateChanged.
 */
public abstract class NetworkStatePresenter<V extends IView> extends BasePresenter2<V> {

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkStateChanged();
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        AppFramework.registerReceiver2(getContext(), networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected abstract void onNetworkStateChanged();

    @Override
    public void onDestroy() {
        AppFramework.unregisterReceiver2(getContext(), networkReceiver);
        super.onDestroy();
    }
}
