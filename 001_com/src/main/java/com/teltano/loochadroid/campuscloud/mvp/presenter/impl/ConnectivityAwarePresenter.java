/*
 * Calls the subclass hook onNetworkRestored in two cases: a connectivity broadcast finds the
 * network connected, or an EventBus string event equals the login-success action. initUIData
 * always registers the presenter with EventBus. It registers the broadcast receiver only if, at
 * that moment, the user is logged out or the network is down. onDestroy undoes both registrations
 * and ignores a failed receiver unregister, because the receiver may never have been registered.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.view.IView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ConnectivityAwarePresenter<V extends IView> extends BasePresenter2<V> {
    /**
     * Kept in a field so that onDestroy unregisters the same instance that initUIData registered.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION) ) {
                // Only broadcasts that find the network up count; disconnect broadcasts are
                // ignored. Each such broadcast calls the hook again, so onNetworkRestored can run
                // more than once.
                if(NetworkUtils.isNetworkConnected(context)){
                    onNetworkRestored();
                }
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        // When the user is logged in and online, there is nothing to wait for, so the receiver is
        // skipped.
        if(!LoochaCookie.isLoggedIn() || !NetworkUtils.isNetworkConnected(getContext())){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(connectivityReceiver, intentFilter);
        }

        // EventBus throws if this object is already registered, for example when initUIData runs
        // twice; that exception is swallowed.
        try{
            EventBus.getDefault().register(this);
        }catch(Exception e){
            //ignore register failed exception
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so onNetworkRestored may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(TextUtils.equals(event, BroadcastActions.loginSuccessAction)){
            onNetworkRestored();
        }
    }

    @Override
    public void onDestroy() {
        // Android throws when unregistering a receiver that was never registered, which happens
        // here whenever initUIData saw a logged-in, connected state.
        try{
            if(connectivityReceiver != null) {
                getContext().unregisterReceiver(connectivityReceiver);
            }
        }catch(Exception e){
            //ignore unregister failed exception
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses reload their data here. It runs on the main thread for both triggers.
     */
    protected abstract void onNetworkRestored();

}
