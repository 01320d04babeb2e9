/*
 * Drives a main-page tab's refreshing state from the static MainPageTabView.selectedReadType,
 * which it flips on an EventBus string event and which other code can read. initUIData registers
 * for events and sets refreshing to match the current read type. onDestroy unregisters and sets
 * destroyed, so a later initUIData does not register again. reInitUIData refreshes each
 * sub-presenter that is a ListDataPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StatusView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HandpickTabPresenter<V extends StatusView> extends BasePresenter2<StatusView> implements ViewPresenter<StatusView> {

    private boolean destroyed = false;

    @Override
    public void initUIData() {
        super.initUIData();
        try {
            // The isRegistered check matters because EventBus throws when an object registers
            // twice.
            if (!EventBus.getDefault().isRegistered(this) && !destroyed) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default tab turns refreshing on and -1001 turns it off; any other value leaves the
        // view untouched.
        if (MainPageTabView.selectedReadType == MainPageTabView.defaultTabId) {
            StatisticsAgentUtil.onEvent(getContext(), "E_13_1_19");
            getView().setRefreshing(true);
        } else if (MainPageTabView.selectedReadType == -1001L) {
            StatisticsAgentUtil.onEvent(getContext(), "E_13_1_18");
            getView().setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyed = true;
    }

    //接收推荐按钮
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String username) {
        // Toggles the shared read type between defaultTabId and -1001. For example, if it is
        // currently defaultTabId, refreshing is turned off and -1001 is stored.
        if ("event_change_handpick_view".equals(username)) {
            if (MainPageTabView.selectedReadType == MainPageTabView.defaultTabId) {
                getView().setRefreshing(false);
                MainPageTabView.selectedReadType = -1001L;
            } else {
                getView().setRefreshing(true);
                MainPageTabView.selectedReadType = MainPageTabView.defaultTabId;
            }
            StatisticsAgentUtil.onEvent(getContext(), "E_13_1_17");
        } else if (TextUtils.equals(username, BroadcastActions.refreshAdvertBySchoolAction)) {//更新广告
            getView().clearState();
        }
    }

    @Override
    public void reInitUIData() {
        super.reInitUIData();
        // Only ListDataPresenter sub-presenters are refreshed; other kinds are skipped.
        for (IPresenter presenter : subPresenters) {
            if (presenter instanceof ListDataPresenter) {
                ((ListDataPresenter) presenter).refreshData();
            }
        }
    }
}
