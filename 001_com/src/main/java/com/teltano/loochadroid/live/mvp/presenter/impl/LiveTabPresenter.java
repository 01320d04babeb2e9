/*
 * Presents the live tab. Each resume refreshes the gift list on a pool thread, at most once every
 * five minutes, and bus messages for login, logout or tab reselection are passed on to the view.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.live.mvp.api.LiveGiftApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveEmptyPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveControlView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveTabPresenter extends BasePresenter2<LiveControlView> implements LiveEmptyPresenter<LiveControlView> {

    private long lastSyncTime;

    @Override
    public void onResume() {
        super.onResume();
        // lastSyncTime starts at 0, so the first resume always syncs. It is set before the request
        // runs, so a failed fetch still waits the full 300000 ms before the next try.
        if (System.currentTimeMillis() - lastSyncTime > 5 * 60 * 1000) {
            lastSyncTime = System.currentTimeMillis();
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessorFactory.getProcessor(LiveGiftApi.class).getGiftList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void initUIData() {
        super.initUIData();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        // Login and logout both call onCancel, the reselect message calls stopControl, and any
        // other string is ignored.
        if (BroadcastActions.logoutAction.equals(message) || BroadcastActions.loginSuccessAction.equals(message)) {
            getView().onCancel();
        } else if ("event_reselect_last_tab_index".equals(message)) {
            getView().stopControl();
        }
    }
}
