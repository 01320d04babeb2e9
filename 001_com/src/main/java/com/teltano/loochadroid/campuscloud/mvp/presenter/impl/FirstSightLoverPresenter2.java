/*
 * Drives a screen that shows candidate users, either from a paged nearby query (type 2) or from a
 * set of notice ids (type 1), and sends a create request for a chosen user. initUIData must run
 * first: it reads the intent, picks the mode, starts loading the current user's own sight info and
 * the first list page, starts location and registers for EventBus events. Each request runs
 * through a nested HTTPDataLoader whose onLoadFinished calls back into onLoversLoaded,
 * onSightInfoLoaded or onSightActionResult, which update the view and the shared fields type,
 * pageIndex and allLoaded and the static photoState. photoState and CampusSettings.loadingCoverUrl
 * together decide in setChecked whether the user is stopped by a tip dialog.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActDuang;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLovePersonalInfo;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FirstSightPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.FirstSightLovers;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.teltano.mvp.presenter.IPresenter;

public class FirstSightLoverPresenter2 extends ConnectivityAwarePresenter<FirstSightView> implements FirstSightPresenter<FirstSightView> {

    /**
     * Static, so the value is shared by every presenter instance and outlives this one; it is
     * written only through setPhotoState, which also clears the global cover url for 0 and 2.
     */
    private static int photoState = 0;     //0表示无照片，1表示通过，2表示审核失败.
    /**
     * Taken from the intent extra "_from" (default 6) and sent as "_from" in the list loader args;
     * setLoading sets it to 0 after each request, so only the first request carries the intent
     * value.
     */
    private int from = 1;
    /**
     * List mode: 1 loads users by notice ids, 2 queries nearby users page by page; it becomes 1
     * when the intent has ids, clear() moves it back to 2, and count() returns it.
     */
    private int type = 2;
    private String friendUserId;
    /**
     * Comes from the intent extra "ids"; showLover replaces it with the clicked user's noticeId
     * minus one (for example "57" becomes "56"), and later notice-mode list requests send that
     * value.
     */
    private String noticeIds;
    private boolean fromNotice;
    private boolean fromBeauty;
    /**
     * Starts at -1 so that the first unchecked call in setChecked raises it to 0 and shows the
     * unreal-photo tip at once.
     */
    private int unrealPhotoCount = -1;
    /**
     * True while a user-started refresh is in progress; the load callbacks use it to choose
     * between setRefreshing and setPageIndex on the view.
     */
    public boolean loading = false;
    LocationHelper locator;
    private NoAvatarDialog noPhotoDialog;
    private boolean loadSuccess = true;
    private int pageSize = 12;
    /**
     * Size of the last loaded page; onLoversLoaded sets it from the result and clear() resets it
     * to pageSize when switching back to the nearby list.
     */
    private int loadedCount = pageSize;
    /**
     * Set in notice mode from the server's "all" flag; once true, setLoading(true) sends no
     * further notice request and only resets the view's page index to 0.
     */
    boolean allLoaded = false;
    /**
     * Notice ids already handed to the view, kept across pages so a user returned again by a later
     * notice page is dropped.
     */
    List<String> shownNoticeIds = new ArrayList<>();
    /**
     * Coordinates sent with list queries and create requests; they stay "0" until LoversListLoader
     * finds a saved location and writes it here.
     */
    String latitude = "0", longitude = "0";
    /**
     * Zero-based page of the nearby query, read by LoversListLoader at load time; onLoversLoaded
     * advances it after each page and sets it to -1 once the server reports the last page.
     */
    int pageIndex = 0;
    boolean ready = true;

    @Override
    protected void onNetworkRestored() {
        // The own photo state may be stale after the connection was lost, so it is fetched again.
        loadSelfSight();
    }

    @Override
    public void initUIData(){
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            friendUserId = intent.getStringExtra("friendUserId");
            fromNotice = intent.getBooleanExtra("from_notice", false);
            noticeIds = intent.getStringExtra("ids");
            fromBeauty = intent.getBooleanExtra("from_beauty", false);
            // Defaults to 6 when the intent lacks "_from"; the value set at declaration is kept
            // only when there is no intent.
            from = intent.getIntExtra("_from", 6);
        }
        // Non-empty notice ids switch the screen to notice mode; otherwise, when opened for one
        // friend from a notice or beauty entry, that friend's info is fetched under id_sight_info
        // so showMergedLovers can place it before the list.
        if (!TextUtils.isEmpty(noticeIds)) {

            type = 1;
        }else{
            if(!TextUtils.isEmpty(friendUserId)&&(fromNotice||fromBeauty)){
                Bundle args = new Bundle();
                args.putString("id", friendUserId);
                args.putBoolean("from_notice", true);
                restartLoader(R.id.id_sight_info, args, new SightInfoLoader(getContext(),this));
            }
        }
        // Order matters: own photo state is requested first, then location is started, then
        // setLoading(true) issues the first list request, so all three run in parallel.
        loadSelfSight();
        locator = LocationHelper.getInstance();
        locator.locateAccurate();
        setLoading(true);
        // Registration is checked first so a repeated initUIData does not register twice; any
        // exception from EventBus is ignored and the screen works without events.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
        }
        getView().getLoadingView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(String event) {
        // refreshInfoAction reloads the own sight info; resetLoversIndexAction only resets
        // pageIndex, so the next nearby request starts from the first page again.
        if (TextUtils.equals(event, BroadcastActions.refreshInfoAction)) {
            loadSelfSight();
        } else if (TextUtils.equals(event, BroadcastActions.resetLoversIndexAction)) {
            pageIndex = 0;
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before the base teardown so no EventBus event reaches a destroyed
        // presenter; locator.stop ends the location updates started in initUIData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        locator.stop();
    }


    @Override
    public synchronized void setLoading(boolean flag) {
        if (flag && type == 1) {
            if (allLoaded) {
                getView().setPageIndex(0);
                ready = true;
            } else {
                loading = flag;
                if (loading) {
                    getView().getLoadingView();
                }
                Bundle args = new Bundle();
                args.putInt("_from", from);
                args.putInt("type", type);
                args.putString("ids", noticeIds);
                if (pageIndex != -1 && type == 2) {
                    restartLoader(R.id.id_first_sight, args, new LoversListLoader(getContext(),this));
                } else if(loading&&pageIndex==-1&&type == 2){
                    getView().setRefreshing(true);
                }else{
                    restartLoader(R.id.id_first_sight, args, new LoversListLoader(getContext(),this));
                }
                // Clearing it here makes "_from" reach the server with the intent value only once.
                from = 0;
            }

        } else {
            loading = flag;
            if (loading) {
                getView().getLoadingView();
            }
            Bundle args = new Bundle();
            args.putInt("_from", from);
            args.putInt("type", type);
            args.putString("ids", noticeIds);
            if (pageIndex != -1 && type == 2) {
                restartLoader(R.id.id_first_sight, args, new LoversListLoader(getContext(),this));
            } else if(loading&&pageIndex==-1&&type == 2){
                getView().setRefreshing(true);
            }else{
                restartLoader(R.id.id_first_sight, args, new LoversListLoader(getContext(),this));
            }
            from = 0;
        }
    }

    /**
     * Friend info from id_sight_info and the list page from onLoversLoaded; both start non-null so
     * either callback can call showMergedLovers before the other has arrived.
     */
    FirstSightLover sightInfoLover = new FirstSightLover();
    List<FirstSightLover> users = new ArrayList<>();

    public void loadSelfSight() {
        // Nothing is requested for a logged-out user, so photoState keeps its previous value.
        if (LoochaCookie.isLoggedIn()) {
            Bundle args = new Bundle();
            args.putString("id", LoochaCookie.getLoochaUserId());
            args.putBoolean("from_notice", false);
            // The result goes to onSightInfoLoaded, which sets photoState and the global cover url
            // that setChecked checks.
            restartLoader(R.id.id_self_sight_info, args, new SightInfoLoader(getContext(),this));
        }
    }


    @Override
    public boolean setChecked(boolean focused) {
        // Returns true when a tip dialog was shown, so the caller can cancel the action. With no
        // photo at all the dialog shows on each call. With a rejected photo (state 2) the count
        // goes -1 to 0 on the first call and shows the tip, then 1 to 10 on the next calls and
        // shows it again on the tenth, so after the first it appears every tenth call.
        if (!focused) {
            if (photoState == 0 && TextUtils.isEmpty(CampusSettings.loadingCoverUrl)) {
                showTipDialog(R.string.str_befor_love_without_photo);
                unrealPhotoCount = 0;
                return true;
            }
            unrealPhotoCount++;
            if ((unrealPhotoCount == 10 || unrealPhotoCount == 0) && photoState == 2 && TextUtils.isEmpty(CampusSettings.loadingCoverUrl)) {
                showTipDialog(R.string.str_befor_love_unreal_photo);
                unrealPhotoCount = 0;
                return true;
            }
        }
        return false;
    }


    @Override
    public void load() {
        // Logs a statistics event and opens the personal info screen; the dialog's send button
        // also calls this.
        StatisticsAgentUtil.onEvent(getContext(), "E_15_3_1");
        Intent intent = new Intent(getContext(), ActFallInLovePersonalInfo.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 reloads the own photo state; request 32 passes the picked picture index and
        // rechoose flag to the view, and reads them from data without a null check.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == 20) {
                loadSelfSight();
            } else if (requestCode == 32) {
                int pageindex = data.getIntExtra("pic_index", 0);
                int rechooseFlag = data.getIntExtra("rechoose_flag", 1);
                getView().setPageSize(pageindex, rechooseFlag);
            }

        }
    }


    private void showTipDialog(int strId) {
        // One dialog is created lazily and reused; only its tip text changes between calls.
        if (noPhotoDialog == null) {
            noPhotoDialog = new NoAvatarDialog(getContext());
        }
        noPhotoDialog.setTipText(strId);
        noPhotoDialog.show();
    }


    @Override
    public void showLover(int type, FirstSightLover lover) {
        if (TextUtils.equals(lover.userId, LoochaCookie.getLoochaUserId()))
            return;
        //来自推送，需要在点击成功后设为已读状态.
        if (this.type == 1 && !TextUtils.isEmpty(noticeIds)) {
            if (!TextUtils.isEmpty(lover.noticeId)) {
                noticeIds = String.valueOf(ConvertUtil.stringToInt(lover.noticeId) - 1);
                Bundle args = new Bundle();
                args.putString("object_id", lover.noticeId);
                restartLoader(R.id.id_update_read_flag, args, new MarkNoticeReadLoader(getContext(),this));
            }
            if (lover.state != 1) {
                return;
            }
        }
        if (!TextUtils.equals(lover.userId, friendUserId) || TextUtils.equals(lover.userId, friendUserId) && fromBeauty || lover.state == 0) {
            Bundle args = new Bundle();
            // Adding the numeric user id to the base loader id gives each user its own loader, so
            // requests for different users do not replace each other.
            Integer loaderId = ConvertUtil.stringToInt(lover.userId);
            // This is the parameter, not the field; it comes back to onSightActionResult, where 1
            // means the reply carries the own photo flag.
            args.putInt("type", type);
            args.putString("id", lover.userId);
            if (lover.mCoverImg != null && !TextUtils.isEmpty(lover.mCoverImg.src)) {
                args.putString("user_avater", lover.mCoverImg.src);
            } else {
                args.putString("user_avater", "");
            }
            args.putString("latitude", latitude);
            args.putString("longitude", longitude);
            restartLoader(R.id.id_fall_in_love_with + loaderId, args, new LoverDetailLoader(getContext(),this));
        }
    }

    @Override
    public void clear() {
        if (type == 1 && allLoaded) {
            type = 2;
            loadedCount = pageSize;
        }
    }

    @Override
    public int count() {
        return type;
    }


    void onLoversLoaded(Loader<EntityWrapper<FirstSightLovers>> loader, EntityWrapper<FirstSightLovers> data) {
        // Destroying the loader first lets setLoading start a fresh one with new args under the
        // same id.
        destroyLoader(loader.getId());
        ready = true;
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                FirstSightLovers result = data.getEntity();
                loadedCount = 0;
                if (result != null) {
                    // For the nearby list, pageIndex moves on here, before the view gets the data:
                    // a first page that is not the last leaves it at 1, and a last page sets it to
                    // -1.
                    if (type == 2) {
                        if (TextUtils.equals(result.all, "true")) {
                            pageIndex = -1;
                        } else {
                            pageIndex++;
                        }
                    }
                    // Users whose notice id was shown on an earlier page are removed, and the ids
                    // kept are recorded for later pages.
                    if(type == 1){
                        if(result.users!=null){
                            ArrayList<FirstSightLover> temp=new ArrayList<>();
                            for(FirstSightLover lover:result.users){
                                if(!shownNoticeIds.contains(lover.noticeId)){
                                    temp.add(lover);
                                    shownNoticeIds.add(lover.noticeId);
                                }
                            }
                            result.users=temp;
                        }
                        if(TextUtils.equals(result.all, "true")){
                            allLoaded = true;
                        }else{
                            allLoaded = false;
                        }
                    }
                    if (pageIndex == 0) {
                    } else if (pageIndex == 1) {
                        if (TextUtils.equals(result.all, "true")) {
                        }
                    }
                    // Server state 1 marks the own photo as approved; otherwise, while the photo
                    // is unknown and pageIndex is at most 1 after the update above (first page,
                    // last page, or notice mode), the own sight info is fetched again.
                    if (result.state != null && result.state == 1) {
                        setPhotoState(1);
                    } else if (photoState == 0 || result.state == null) {
                        if(pageIndex<=1) {
                            loadSelfSight();
                        }
                    }
                    if(result.users!=null){
                        loadedCount=result.users.size();
                    }
                    // Notice or beauty entries that load a single user hand the page to the merge
                    // and skip the normal result handling below.
                    if ((fromNotice || fromBeauty) && TextUtils.isEmpty(noticeIds) && !TextUtils.isEmpty(friendUserId)) {
                        // Stored so that, if the friend info arrives later, its callback can merge
                        // with this page.
                        users = result.users;
                        showMergedLovers(sightInfoLover, users);
                        return;
                    }
                    loadSuccess = true;
                    if (loading) {
                        getView().setRefreshing(true);
                    }
                    // In the nearby list, an empty page that the server says is not the last
                    // triggers the next request immediately.
                    if ((result.users == null || result.users.isEmpty()) && TextUtils.equals(result.all, "false") && type == 2) {
                        // setLoading(false) restarts the loader with the already advanced
                        // pageIndex, so the next page is fetched without showing the loading view.
                        setLoading(false);
                    } else if (result.users != null && !result.users.isEmpty()) {
                        getView().setResultData(result.users);
                    }
                } else {
                    // A success without an entity: after the last page the view goes back to index
                    // 0, during a refresh it gets -1, and otherwise the next request is sent at
                    // once.
                    if (pageIndex == -1) {
                        if (loading) {
                            getView().setRefreshing(true);
                        }
                        getView().setPageIndex(0);
                    } else if (loading) {
                        getView().setPageIndex(-1);
                    } else {
                        setLoading(false);
                    }
                }
            } else if (data.getHttpCode() != 200 || !TextUtils.equals(data.getStatusCode(), "0")) {
                loadSuccess = false;
                if (loading) {
                    getView().setRefreshing(false);
                } else {
                    getView().setPageIndex(-1);
                }
            }
        }
    }


    // Shows the lover from the notice first, once both it and the list have loaded.
    void showMergedLovers(FirstSightLover lover1, List<FirstSightLover> lovers) {
        // Each of the two parallel loads (friend info and list) calls this once, so the second
        // call performs the merge. The friend is placed first when it has a user id; the flags are
        // then cleared and the counter reset, so later list pages take the normal path in
        // onLoversLoaded.
        pendingLoads++;
        if (pendingLoads == 2) {
            List<FirstSightLover> l = new ArrayList<>();
            if (lover1 != null && !TextUtils.isEmpty(lover1.userId)) {
                l.add(lover1);
            }
            if (lovers != null) {
                l.addAll(lovers);
            }
            loadSuccess = true;
            if (loading) {
                getView().setRefreshing(true);
            }
            getView().setResultData(l);
            fromNotice = false;
            fromBeauty = false;
            pendingLoads = 0;
        }
    }

    /**
     * Counts how many of the two loads needed for the merge have arrived; reset to 0 after each
     * merge.
     */
    private int pendingLoads = 0;

    /**
     * Handles the reply to a create request. A reply for the intent's friend sets RESULT_OK on the
     * activity, and state 3 opens ActDuang with both users, the own avatar being the cover url
     * when set or else the login avatar. Failures: "4" and "6" stay silent, "8001" shows the
     * no-photo tip, "8002" and "23" show toasts, and HTTP code -1 shows a network toast.
     */
    void onSightActionResult(Loader<EntityWrapper<FirstSightLover>> loader, EntityWrapper<FirstSightLover> data, String avatar, int type) {
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                FirstSightLover lover = data.getEntity();
                if (lover != null) {
                    if (TextUtils.equals(lover.userId, friendUserId)) {
                        getContext().setResult(android.app.Activity.RESULT_OK);
                    }
                    if (type == 1) {
                        setPhotoState(lover.flag);
                    }
                    if (lover.state == 3) {
                        String avatar1 = TextUtils.isEmpty(CampusSettings.loadingCoverUrl) ? LoochaCookie.getLoginUser().savatar : CampusSettings.loadingCoverUrl;
                        CacheUser cacheUser = new CacheUser(LoochaCookie.getLoochaUserId(), LoochaCookie.getLoginUser().name, avatar1);
                        CacheUser cacheUser1 = new CacheUser(lover.userId, lover.name, avatar);
                        Intent intent = new Intent(getContext(), ActDuang.class);
                        intent.putExtra("cache_user", cacheUser);
                        intent.putExtra("cache_element", cacheUser1);
                        CampusActivityManager.launchIntent(getContext(), intent);
                    }
                }
            } else if (TextUtils.equals(data.getStatusCode(), "4") || TextUtils.equals(data.getStatusCode(), "6")) {
                // no message for these codes
            } else if (TextUtils.equals(data.getStatusCode(), "8001")) {
                showTipDialog(R.string.str_befor_love_without_photo);
            } else if (TextUtils.equals(data.getStatusCode(), "8002")) {
                ToastHelper.showToastWithDuration(getContext(), R.string.str_lover_photo_not_accept, Toast.LENGTH_SHORT, 1);
            } else if (data.getHttpCode() == -1) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getStatusCode(), "23")) {
                ToastHelper.showToastWithDuration(getContext(), R.string.share_accept_error_gag, Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Serves both SightInfoLoader uses, told apart by loader id: id_self_sight_info updates the
     * own photo state and cover url, while id_sight_info feeds the friend into the merge. data is
     * used without a null check.
     */
    void onSightInfoLoaded(Loader<EntityWrapper<FirstSightLover>> loader, EntityWrapper<FirstSightLover> data) {
        if (data.getStatusCode().equals("0")) {
            FirstSightLover lover = data.getEntity();
            if (lover != null) {
                if (loader.getId() == R.id.id_sight_info) {
                    sightInfoLover = lover;
                    showMergedLovers(sightInfoLover, users);
                } else if (loader.getId() == R.id.id_self_sight_info) {
                    // The cover is read after parsing the photo urls; a present cover is saved
                    // globally so setChecked lets the user through, and photoState becomes 1.
                    lover.parserAllPhotoUrls();
                    if (lover.mCoverImg != null && !TextUtils.isEmpty(lover.mCoverImg.src)) {
                        CampusSettings.loadingCoverUrl = lover.mCoverImg.src;
                        getView().setLoadingMore(true);
                        setPhotoState(1);
                    }
                }
            }
        } else if (data.getStatusCode().equals("2")) {
            // Status "2" means the own user has no photo (state 0); for the friend the merge still
            // counts this callback so the list is not held back, and a not-exist toast is shown.
            if (loader.getId() == R.id.id_self_sight_info) {
                setPhotoState(0);

            } else if (loader.getId() == R.id.id_sight_info) {
                showMergedLovers(sightInfoLover, users);
                ToastHelper.showToastWithDuration(getContext(), R.string.str_love_not_exist, Toast.LENGTH_SHORT, 1);
            }
        } else if (data.getStatusCode().equals("4")) {
            // Status "4" marks the own photo as rejected (state 2); for the friend it merges
            // without waiting and shows a verify-fail toast.
            if (loader.getId() == R.id.id_self_sight_info) {
                setPhotoState(2);
            } else if (loader.getId() == R.id.id_sight_info) {
                showMergedLovers(sightInfoLover, users);
                ToastHelper.showToastWithDuration(getContext(), R.string.str_love_verify_fail, Toast.LENGTH_SHORT, 1);
            }
        } else if (data.getHttpCode() != 200 || !TextUtils.equals(data.getStatusCode(), "0")) {
            // Any other status: the own request stops the loading-more state, the friend request
            // still counts toward the merge, and HTTP code -1 also ends a refresh or sets page
            // index -1.
            if (loader.getId() == R.id.id_self_sight_info) {
                getView().setLoadingMore(false);
            }
            if (loader.getId() == R.id.id_sight_info) {
                showMergedLovers(sightInfoLover, users);
            }
            if (data.getHttpCode() == -1) {
                if (loading) {
                    getView().setRefreshing(false);
                } else {
                    getView().setPageIndex(-1);
                }
            }
        }
        // Destroyed after handling so a later restartLoader under the same id starts a new load.
        destroyLoader(loader.getId());
    }

    void setPhotoState(int state) {
        // Clearing the global cover for 0 and 2 makes the photo checks in setChecked fail until a
        // new cover is loaded.
        photoState = state;
        if (photoState == 0 || photoState == 2) {
            CampusSettings.loadingCoverUrl = null;
        }
    }

    /**
     * Marks one notice read by its id from the "object_id" arg; any exception is printed and the
     * load still returns null, and the loader destroys itself when finished.
     */
    private static class MarkNoticeReadLoader extends HTTPDataLoader<Void, IPresenter> {

        String objectId;

        public MarkNoticeReadLoader(Context context,FirstSightLoverPresenter2 presenter) {
            super(context,presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return markNoticeRead();
        }

        public Void markNoticeRead() throws ConnectException, HttpException, HttpRequestStatusException{
            objectId = getBundleArgs().getString("object_id");
            try {
                NoticeProcessor.getInstance().markRead(new String[]{objectId});
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            ((FirstSightLoverPresenter2)getPresenter()).destroyLoader(loader.getId());
        }
    }

    /**
     * Fetches first-sight info for the user id in the "id" arg; the same class serves both the own
     * and the friend request, and onSightInfoLoaded tells them apart by loader id.
     */
    static class SightInfoLoader extends HTTPDataLoader<FirstSightLover, IPresenter> {

        public SightInfoLoader(Context context, FirstSightLoverPresenter2 presenter) {
            super(context,presenter);
        }

        private String userId;

        public FirstSightLover loadSightInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            userId = getBundleArgs().getString("id");
            return ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).getFirstSightLover(userId);
        }


        @Override
        public FirstSightLover doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadSightInfo();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<FirstSightLover>> loader, EntityWrapper<FirstSightLover> data) {
            super.onLoadFinished(loader, data);
            ((FirstSightLoverPresenter2)getPresenter()).onSightInfoLoaded(loader, data);
        }
    }

    /**
     * Sends a create request with the type, user id and coordinates from its args. type and
     * avatarUrl are kept in fields during the load so onLoadFinished can hand them to
     * onSightActionResult with the reply.
     */
    static class LoverDetailLoader extends HTTPDataLoader<FirstSightLover, IPresenter> {

        public LoverDetailLoader(Context context, FirstSightLoverPresenter2 presenter) {
            super(context, presenter);
        }

        private int type;
        private String userId;
        private String avatarUrl;

        public FirstSightLover loadLover() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            type = args.getInt("type");
            userId = args.getString("id");
            avatarUrl = args.getString("user_avater");
            String latitude = args.getString("latitude");
            String longitude = args.getString("longitude");
            // The processor takes longitude before latitude, the reverse of the order in the args.
            return ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).createFirstSightLover(type, userId, longitude, latitude);
        }


        @Override
        public FirstSightLover doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {

            return loadLover();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<FirstSightLover>> loader, EntityWrapper<FirstSightLover> data) {
            super.onLoadFinished(loader, data);
            ((FirstSightLoverPresenter2)getPresenter()).onSightActionResult(loader, data, avatarUrl, type);
        }
    }

    /**
     * Loads one list page. Type 2 reads pageIndex, pageSize and coordinates straight from the
     * presenter at load time rather than from args, so changes made before the load runs take
     * effect; any other type loads by the "ids" arg.
     */
    static class LoversListLoader extends HTTPDataLoader<FirstSightLovers, IPresenter> {

        public LoversListLoader(Context context, FirstSightLoverPresenter2 presenter) {
            super(context, presenter);
        }

        public FirstSightLovers loadLoverList() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            // A missing "type" arg falls back to the nearby query.
            int type = args.getInt("type", 2);
            FirstSightLovers firstSightLovers;
            if (type == 2) {
                LocationInfo lastLocation = LocationInfo.loadFromPrefs();
                // With no saved location the presenter's previous coordinates, "0" at first, are
                // sent.
                if (lastLocation != null) {
                    ((FirstSightLoverPresenter2)getPresenter()).latitude = String.valueOf(lastLocation.latitude);
                    ((FirstSightLoverPresenter2)getPresenter()).longitude = String.valueOf(lastLocation.longitude);
                }
                firstSightLovers = ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).queryFirstSightLovers(((FirstSightLoverPresenter2)getPresenter()).longitude, ((FirstSightLoverPresenter2)getPresenter()).latitude, ((FirstSightLoverPresenter2)getPresenter()).pageIndex,((FirstSightLoverPresenter2)getPresenter()).pageSize);
            }else {
                String ids = args.getString("ids");
                firstSightLovers=ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).getFirstSightLovers(ids);
            }
            return firstSightLovers;
        }

        @Override
        public FirstSightLovers doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
           return loadLoverList();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<FirstSightLovers>> loader, EntityWrapper<FirstSightLovers> data) {
            super.onLoadFinished(loader, data);
            ((FirstSightLoverPresenter2)getPresenter()).onLoversLoaded(loader, data);
        }
    }

    @Override
    public void onPause() {
        // Only the base id is destroyed here, while create requests run under the base id plus a
        // user id.
        destroyLoader(R.id.id_fall_in_love_with);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Runs only when the screen holds notice ids, and off the main thread through the shared
        // thread pool because marking notices read does I/O.
        if (!TextUtils.isEmpty(noticeIds)) {
            ThreadPool.getInstance().execute(new SightCleanupTask());
        }
        super.onStop();
    }

    /** Marks the first-sight notices read once the page opened from them is left. */
    static class SightCleanupTask implements Runnable {
        @Override
        public void run() {
            // Exceptions are printed and swallowed so a failure does not escape the pool thread.
            try {
                NoticeProcessor.getInstance().markNoticesReadByType(3, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner class so the send button can call the presenter's load(); the dialog cannot be
     * dismissed by touching outside it.
     */
    class NoAvatarDialog extends Dialog implements View.OnClickListener {
        private Context context;

        private TextView sendButton;
        private ImageView cancelButton;
        private View rootView;
        private TextView tipText;

        public NoAvatarDialog(Context context) {
            super(context, R.style.CustomDialog);
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_for_none_avatar,
                    null);
            tipText = (TextView) rootView.findViewById(R.id.id_upload_tips);
            sendButton = (TextView) rootView.findViewById(R.id.id_send);
            cancelButton = (ImageView) rootView.findViewById(R.id.id_cancel);
            cancelButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            setCanceledOnTouchOutside(false);
            setContentView(rootView);
        }

        public void setTipText(int strId) {
            tipText.setText(strId);
        }

        @Override
        public void onClick(View v) {
            // Send opens the personal info screen and then closes the dialog; cancel only closes
            // it.
            if (v.getId() == R.id.id_send) {
                load();
                dismiss();
            } else if (v.getId() == R.id.id_cancel) {
                dismiss();
            }
        }
    }
}
