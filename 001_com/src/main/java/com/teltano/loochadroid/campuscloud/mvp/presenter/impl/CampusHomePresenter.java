/*
 * Drives the campus home screen: it shows the logged-in student's level, refreshes that data with
 * a background loader, turns taps on view ids into screen launches, and runs the level-up request.
 * The cached `student` field is shared between display and the level-up tap check. It is reloaded
 * from `CampusSettings` on each resume and on each change to the self-profile content URI.
 * `initUIData` registers that URI observer and `onDestroy` removes it. A network refresh happens
 * once, on the first resume while logged in. Each loader reports back through `onRefreshFinished`
 * or `onLevelUpLoaded`, which destroy it by its id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStoreWithHonorary;
import com.teltano.loochadroid.campuscloud.appui.ActCollectionsNew;
import com.teltano.loochadroid.campuscloud.appui.ActFriendsNews;
import com.teltano.loochadroid.campuscloud.appui.ActGuide;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActMyWallet;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IndexPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentLevelView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

public class CampusHomePresenter extends BasePresenter2<StudentLevelView> implements IndexPresenter3<StudentLevelView> {

    /**
     * Read once when the presenter is built, then replaced in `onResume` and `onContentChange`;
     * the level-up case reads its `realtimeInfo`, so it must be set by then.
     */
    CacheStudent student = CampusSettings.getSelfProfile();
    /**
     * Cleared only inside the logged-in branch of `onResume`, so if the first resume is logged out
     * the refresh still runs on the first logged-in resume.
     */
    boolean firstLoad = true;

    @Override
    public void initUIData() {
        super.initUIData();
        // Lets changes to the stored self-profile reach `onContentChange`; `onDestroy` unregisters
        // it.
        registerContentObserver(ContentUris2.studentSelfQueryUri);
    }

    @Override
    public void onResume() {
        // When logged out the view gets null, `student` is left as it was, and no refresh is
        // started.
        if(LoochaCookie.isLoggedIn()) {
            student = CampusSettings.getSelfProfile();
            getView().showLevel(student);
            if(firstLoad) {
                firstLoad = false;
                refreshData();
            }
        }else {
            getView().showLevel(null);
        }
    }

    @Override
    protected void onContentChange(Uri uri) {
        // Only the URI registered in `initUIData` is handled; other notifications are ignored.
        if(ContentUris2.studentSelfQueryUri == uri) {
            if(LoochaCookie.isLoggedIn()) {
                student = CampusSettings.getSelfProfile();
                getView().showLevel(student);
            } else {
                getView().showLevel(null);
            }
        }
    }

    public void refreshData(){
        // Runs `RefreshUserLoader` under `id_query`; `onRefreshFinished` destroys the loader by
        // that same id. Event 8 is dispatched here and again after a level-up load.
        restartLoader(R.id.id_query, null, new RefreshUserLoader(getContext(), this));
        AppFramework.dispatchEvent(8, new Object[0]);
    }

    /**
     * Only frees the loader; the wrapper `ew` is not read.
     */
    void onRefreshFinished(Loader<?> loader, EntityWrapper<?> ew) {
        destroyLoader(loader.getId());
    }

    @Override
    public void setTab(int tab) {
        // Each case keys on a clicked view id; an id with no case does nothing.
        switch(tab){
            case R.id.id_avatar:
            case R.id.id_profile:
            case R.id.id_user_info:
                // The tracking event is recorded before the profile-completion check, so it is
                // logged whichever screen opens.
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_10");
                // Campus admins whose profile needs completing go to profile completion instead. The same
                // rule guards friends news and my space.
                if(LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()){
                    CampusActivityManager.openProfileCompletion();
                } else {
                    Intent intent = new Intent(getContext(), ActCampusMyProfile.class);;
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
                return;
            case R.id.id_register:
                // When the server setting reports `isLoginAccountsOut`, the max-account dialog is
                // shown instead of the login/register page.
                if(ServerSetting.getServerSetting().isLoginAccountsOut()){
                    ServerSetting.getServerSetting().jumpToMaxAccountDialog();
                    break;
                }
                CampusActivityManager.showLoginOrRegister(getContext());
                break;
            case R.id.id_login:
                CampusActivityManager.startLoginPage(getContext());
                break;
            case R.id.id_scanner:
                final Intent intent = new Intent(getContext(), ActQRCodeScanner.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_setting:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_7");
                LoochaNavigation.openFunctionPage(getContext(), 27);
                break;
            case R.id.id_level_up:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_2");
                // The request starts only when `canLevelUp` is true. The button is made
                // unclickable first, so repeated taps can't start more loads while `LevelUpLoader`
                // runs under `id_campus_get`.
                if(student.realtimeInfo.canLevelUp()){
                    StatisticManager.getInstance().onBegin(new SimpleStatisticModel("LevelUp"));
                    getView().setLevelUpClickable(false);
                    restartLoader(R.id.id_campus_get, null, new LevelUpLoader(getContext(),this));
                }
                break;
            case R.id.id_friends_news:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_12");
                if(LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()){
                    CampusActivityManager.openProfileCompletion();
                }else {
                    final Intent newsesIntent = new Intent(getContext(), ActFriendsNews.class);
                    CampusActivityManager.launchIntent(getContext(), newsesIntent);
                }
                break;
            case R.id.id_my_space:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_11");
                // My space requires login; the profile and friends-news cases above do not check
                // login here.
                if(LoochaCookie.isLoggedIn()) {
                    if(LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()){
                        CampusActivityManager.openProfileCompletion();
                        break;
                    }
                    final Intent spaceIntent = new Intent(getContext(), ActUserSpace.class);
                    // Passes the current user's own id, so the space shown is this user's.
                    spaceIntent.putExtra("userId", LoochaCookie.getLoochaUserId());
                    CampusActivityManager.launchIntent(getContext(), spaceIntent);
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
                break;
            case R.id.id_qrcode:
                CampusActivityManager.launchIntent(getContext(), new Intent(getContext(), ActMyQrCode.class));
                break;
            case R.id.id_my_wallet:
                final Intent walletIntent = new Intent(getContext(), ActMyWallet.class);
                CampusActivityManager.launchIntent(getContext(), walletIntent);
                break;
            case R.id.id_emoji_store:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_9");
                final Intent emojiIntent = new Intent(getContext(), ActCampusEmojiStoreWithHonorary.class);
                CampusActivityManager.launchIntent(getContext(), emojiIntent);
                break;
            case R.id.id_newer_guid:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_8");
                final Intent ngIntent = new Intent(getContext(), ActGuide.class);
                // Adds a `from_homepage` extra set to true so the guide screen can tell it was
                // opened from here.
                ngIntent.putExtra("from_homepage",true);
                CampusActivityManager.launchIntent(getContext(), ngIntent);
                break;
            case R.id.id_my_collections:
                final Intent collectionsIntent = new Intent(getContext(), ActCollectionsNew.class);
                CampusActivityManager.launchIntent(getContext(), collectionsIntent);
                break;
            case R.id.id_real_name:
                StatisticsAgentUtil.onEvent(getContext(), "E_1_1_5");
                LoochaNavigation.openFunctionPage(getContext(), 23);
                break;
        }
    }

    /**
     * Calls `StudentService.getStudentRealtimeInfo` for the current user off the UI thread and
     * drops the call's return value, so the loader's result type is `Void`. On completion it hands
     * back to `onRefreshFinished`.
     */
    static class RefreshUserLoader extends HTTPDataLoader<Void, IPresenter>{

        public RefreshUserLoader(Context context, CampusHomePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            StudentService studentService = ProcessorFactory.getProcessor(StudentService.class);
            studentService.getStudentRealtimeInfo(LoochaCookie.getLoochaUserId());
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> ew) {
            super.onLoadFinished(loader, ew);
            // The presenter can be absent by the time the load ends; the callback is skipped then.
            if(getPresenter() != null) {
                ((CampusHomePresenter) getPresenter()).onRefreshFinished(loader, ew);
            }
        }
    }


    /**
     * Fetches `UserLevelInfo` through `StudentService` and hands the wrapped result to
     * `onLevelUpLoaded`.
     */
    static class LevelUpLoader extends HTTPDataLoader<UserLevelInfo, IPresenter>{

        public LevelUpLoader(Context context, CampusHomePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public UserLevelInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            StudentService studentService = ProcessorFactory.getProcessor(StudentService.class);
            return studentService.getUserLevelInfo();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<UserLevelInfo>> loader, EntityWrapper<UserLevelInfo> ew) {
            super.onLoadFinished(loader, ew);
            // Same guard as in `RefreshUserLoader`: with no presenter attached, the result is
            // dropped.
            if(getPresenter() != null) {
                ((CampusHomePresenter)getPresenter()).onLevelUpLoaded(loader, ew);
            }
        }
    }

    /**
     * Destroys the level-up loader and dispatches the same event as `refreshData`. A
     * `LevelUpDialog` is shown only when the wrapper carries an entity; with no entity, nothing is
     * shown.
     */
    public void onLevelUpLoaded(Loader<EntityWrapper<UserLevelInfo>> loader, EntityWrapper<UserLevelInfo> ew) {
        destroyLoader(loader.getId());
        AppFramework.dispatchEvent(8, new Object[0]);
        if(ew.getEntity() != null){
            LevelUpDialog levelUpDialog = new LevelUpDialog(getContext());
            levelUpDialog.showLevelUp(ew.getEntity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the self-profile observer registered in `initUIData`, so no content change
        // reaches this presenter after it is destroyed.
        unregisterAllContentObservers();
    }
}
