package com.teltano.loochadroid.college.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.SlidingBackgroundPresenter;
import com.teltano.loochadroid.college.mvp.view.SlidingBackgroundView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

/**
 * Shows the logged-in student in the side panel, with the realtime level and credit fetched on the
 * first logged-in resume, and opens the page of each entry; the level-up entry asks the server for
 * the new level and shows it in a dialog.
 */
public class SlidingBackgroundPresenterImpl extends BasePresenter2<SlidingBackgroundView> implements SlidingBackgroundPresenter<SlidingBackgroundView> {

    private boolean firstLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        if (AccountManager.isLoggedIn()) {
            getView().setStudentInfo(CollegeConfig.getProfileStudent());
            getView().setLevelUp(null);
            getView().updateOnlineStatus();
            if (firstLoad) {
                firstLoad = false;
                // a loader id of its own: the screen's presenter loads its page under id_query
                restartLoader(R.id.id_user_info, null, new RealtimeInfoLoader(getContext(), this));
            }
        } else {
            getView().setStudentInfo(null);
        }
    }

    @Override
    public void handleClick(int viewId) {
        if (viewId == R.id.id_login) {
            CampusActivityManager.startLoginPage(getContext());
            return;
        }
        if (viewId == R.id.id_register) {
            CampusActivityManager.showLoginOrRegister(getContext());
            return;
        }
        if (viewId == R.id.id_setting) {
            LoochaNavigation.openFunctionPage(getContext(), 27);
            return;
        }
        // The other entries are the user's own pages.
        if (!AccountManager.isLoggedIn()) {
            CampusActivityManager.startLoginPage(getContext());
            return;
        }
        Bundle bundle = null;
        String page;
        if (viewId == R.id.id_avatar || viewId == R.id.id_user_info) {
            page = "com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile";
        } else if (viewId == R.id.id_qrcode) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActMyQrCode";
        } else if (viewId == R.id.id_my_wallet) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActMyWallet";
        } else if (viewId == R.id.id_emoji_store) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStoreWithHonorary";
        } else if (viewId == R.id.id_my_collections) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActCollectionsNew";
        } else if (viewId == R.id.id_scanner) {
            page = "com.teltano.loochadroid.college.appui.ActQRCodeScanner";
        } else if (viewId == R.id.id_my_space) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActUserSpace";
            bundle = new Bundle();
            bundle.putString("userId", AccountManager.getUserId());
        } else if (viewId == R.id.id_friends_news) {
            page = "com.teltano.loochadroid.campuscloud.appui.ActFriendsNews";
        } else if (viewId == R.id.id_real_name) {
            LoochaNavigation.openFunctionPage(getContext(), 23);
            return;
        } else if (viewId == R.id.id_newer_guid) {
            page = "com.teltano.loochadroid.college.appui.ActProductGuide";
            bundle = new Bundle();
            bundle.putBoolean("from_homepage", true);
        } else if (viewId == R.id.id_level_up) {
            // Disabled until the answer comes, so that taps meanwhile send no second request.
            getView().setLevelUpClickable(false);
            restartLoader(R.id.id_campus_get, null, new LevelUpLoader(getContext(), this));
            return;
        } else {
            return;
        }
        CampusActivityManager.openPage(getContext(), page, bundle, false);
    }

    void onRealtimeInfoLoaded(Loader<?> loader, EntityWrapper<StudentRealtimeInfo> ew) {
        destroyLoader(loader.getId());
        if (ew.getEntity() != null) {
            getView().setRealtimeInfo(ew.getEntity());
        }
    }

    void onLevelUpLoaded(Loader<?> loader, EntityWrapper<UserLevelInfo> ew) {
        destroyLoader(loader.getId());
        getView().setLevelUpClickable(true);
        if (ew.getEntity() != null) {
            getView().setLevel(ew.getEntity().level);
            new LevelUpDialog(getContext()).showLevelUp(ew.getEntity());
        }
    }

    static class RealtimeInfoLoader extends HTTPDataLoader<StudentRealtimeInfo, IPresenter> {

        public RealtimeInfoLoader(Context context, SlidingBackgroundPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public StudentRealtimeInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(AccountManager.getUserId());
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<StudentRealtimeInfo>> loader, EntityWrapper<StudentRealtimeInfo> ew) {
            super.onLoadFinished(loader, ew);
            if (getPresenter() != null) {
                ((SlidingBackgroundPresenterImpl) getPresenter()).onRealtimeInfoLoaded(loader, ew);
            }
        }
    }

    static class LevelUpLoader extends HTTPDataLoader<UserLevelInfo, IPresenter> {

        public LevelUpLoader(Context context, SlidingBackgroundPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public UserLevelInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(StudentService.class).getUserLevelInfo();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<UserLevelInfo>> loader, EntityWrapper<UserLevelInfo> ew) {
            super.onLoadFinished(loader, ew);
            if (getPresenter() != null) {
                ((SlidingBackgroundPresenterImpl) getPresenter()).onLevelUpLoaded(loader, ew);
            }
        }
    }
}
