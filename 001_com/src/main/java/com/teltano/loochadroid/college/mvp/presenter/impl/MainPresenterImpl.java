package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.service.DataRequestService;
import com.teltano.loochadroid.college.mvp.presenter.MainPresenter;
import com.teltano.loochadroid.college.mvp.view.MainPageView;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.model.UploadEvent;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the main screen in step with the network, the uploads and the login: the banner follows
 * the connection, the camera button the upload progress, and the avatar and menu the account.
 */
public class MainPresenterImpl extends BasePresenter2<MainPageView> implements MainPresenter<MainPageView> {

    /**
     * How long a fetched telecom online password stays usable (milliseconds).
     */
    public static final long ONLINE_VALID_DURATION = 2 * 60 * 60 * 1000L;

    private boolean firstInit = true;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && getView() != null) {
                LoochaCookie.networkConnected = NetworkUtils.isNetworkConnected(context);
                getView().updateNetworkBanner();
            }
        }
    };

    @Override
    public void initUIData() {
        super.initUIData();
        if (firstInit) {
            firstInit = false;
            getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            getContext().startService(new Intent(getContext(), DataRequestService.class));
        }
    }

    @Override
    public void onDestroy() {
        if (!firstInit) {
            try {
                getContext().unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            EventBus.getDefault().unregister(this);
            firstInit = true;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
        if (getView() == null) {
            return;
        }
        if (event instanceof UploadEvent && TextUtils.equals(event.getAction(), BroadcastActions.uploadFileAction)) {
            getView().onSyncStatusChanged(event.getStatus(), ((UploadEvent) event).getPercent());
        } else if (TextUtils.equals(event.getAction(), BroadcastActions.updateStatusAction)
                && (event.getStatus() == 0 || event.getStatus() == 1)) {
            getView().onSyncStatusChanged(event.getStatus(), 100);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (getView() == null) {
            return;
        }
        if (TextUtils.equals(event, BroadcastActions.loginSuccessAction)) {
            getView().refreshAvatar();
            getView().onLoginStateChanged(!LoochaCookie.isLoggedIn());
        } else if (TextUtils.equals(event, BroadcastActions.serverUpdateAction)) {
            getView().updateNetworkBanner();
        }
    }

    @Override
    public void onTitleItemClick(int position) {
        getView().setCurrentPageIndex(position);
    }

    @Override
    public void handleKickOut() {
        ApplicationUtil.clearLoginState();
        getView().refreshAvatar();
        getView().onPopMenuRefresh();
    }

    @Override
    public void confirmKickOut() {
        CampusActivityManager.startLoginPage(getContext());
    }

    @Override
    public void exitApp() {
        ApplicationUtil.exitApp(getContext());
    }

    @Override
    public void onSyncFinished() {
        getContext().sendBroadcast(new Intent(BroadcastActions.refreshTabAction));
    }
}
