package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.DiscoverPresenter;
import com.teltano.loochadroid.college.mvp.view.DiscoverView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * Each entry of the "mine" tab opens its page by name; the user's own pages need a login first.
 */
public class DiscoverPresenterImpl extends BasePresenter<Context, DiscoverView> implements DiscoverPresenter<DiscoverView> {

    @Override
    public void onViewClick(int viewId) {
        Bundle bundle = null;
        String page;
        if (viewId == R.id.id_friends_news) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActFriendsNews";
        } else if (viewId == R.id.id_one_eye_in_love) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActFallInLove";
        } else if (viewId == R.id.id_cover_figures) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActCoverPeopleList";
        } else if (viewId == R.id.id_new_classmates) {
            page = "com.teltano.loochadroid.college.ui.ActCampusFriendship";
        } else if (viewId == R.id.id_my_space) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActUserSpace";
            bundle = new Bundle();
            bundle.putString("userId", AccountManager.getUserId());
        } else if (viewId == R.id.id_mine_game_center) {
            page = "com.teltano.loochadroid.college.appui.ActEntertainmentCenter";
        } else if (viewId == R.id.id_rank_group) {
            page = "com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks";
        } else if (viewId == R.id.id_activitis) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActActivities";
        } else {
            return;
        }
        if (viewId == R.id.id_my_space && !AccountManager.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
            return;
        }
        CampusActivityManager.openPage(getContext(), page, bundle, false);
    }
}
