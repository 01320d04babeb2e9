/*
 * Drives the screen that lists the live hosts the user follows, together with the user's own host
 * panel. Pages of followed hosts come from LiveRoomApi.getFavorList and build up in favorList, and
 * the view is redrawn from that list after each page and after each follow toggle. The user's own
 * host info is fetched by AnchorInfoLoader on every start and after reconnects. It is kept in
 * anchorInfo, and the fans and fans-group buttons depend on it. Each resume loads the newest
 * reward records to show their avatars, and each loader callback destroys its loader before it
 * uses the result.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.appui.view.LiverInfoView;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveFansManager;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.appui.ActLiveList;
import com.teltano.loochadroid.live.appui.ActLiveSpendList;
import com.teltano.loochadroid.live.loader.RewardListLoader;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.model.server.RewardRecord;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.RewardPresenter;
import com.teltano.loochadroid.live.mvp.presenter.VideoFavorPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAnchorInfoView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFavorPresenter extends LiveDataPresenter<LiveAnchorInfoView> implements RewardPresenter<LiveAnchorInfoView>, VideoFavorPresenter<LiveAnchorInfoView> {

    /**
     * 部分请求需要加上网络检测，特殊处理
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Reacts only to connectivity changes. Once the first broadcast after registration has
        // been skipped, every broadcast that finds the network connected for a logged-in user
        // reloads the host info under loader id id_owner_l.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!ignoreNextConnectivity && NetworkUtils.isNetworkConnected(getContext())) {
                    if(LoochaCookie.isLoggedIn()){
                        restartLoader(R.id.id_owner_l, null, new AnchorInfoLoader(getContext(), LiveFavorPresenter.this));
                    }
                }
                // Reset whether or not the reload ran, so a disconnect broadcast also ends the
                // skip.
                ignoreNextConnectivity = false;
            }
        }
    };
    /**
     * Lets onInnerStart skip refreshData on the first start and refresh on every later one.
     */
    private boolean firstStart = true;
    // The first connectivity broadcast after registering is skipped
    private boolean ignoreNextConnectivity = true;
    /**
     * Followed hosts gathered across pages. It is created in initUIData, so it is null before that
     * call.
     */
    List<VideoFavorInfo> favorList;
    /**
     * The user's own host info from the last AnchorInfoLoader result with status "0". It is null
     * until then, or when the server returns no entity, and in that case the fans and fans-group
     * buttons fall back to a toast.
     */
    AnchorInfo anchorInfo;
    /**
     * One dialog reused for every host tapped in addFavor, built on first use.
     */
    CustomPureDialog liverDialog = null;
    /**
     * Only the liveSyncFavorAction string triggers a reload; any other string posted on the
     * default bus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (TextUtils.equals(message, BroadcastActions.liveSyncFavorAction)) {
            refreshData();
        }
    }

    @Override
    public void initUIData() {
        super.initUIData();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver and the bus subscription made here are both undone in onDestroy, and a
        // failure to register on the bus is swallowed.
        AppFramework.registerReceiver2(getContext(), connectivityReceiver, filter);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
        favorList = new ArrayList<>();
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Requests one page of followed hosts. The same page index later decides whether the page
        // replaces favorList or extends it.
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getFavorList(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
        // Only a status code of "0" updates the list; any other result changes nothing here.
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            List<VideoFavorInfo> favors = (List<VideoFavorInfo>) result.getEntity();
            if (favors != null) {
                // Every host returned is marked with attentState 1, the value that the toggle code
                // turns into 0.
                for (VideoFavorInfo favor : favors) {
                    favor.attentState = 1;
                }
                // Page index "0" replaces the list and any other page appends to it. For example,
                // pages "0" and then "1" with 10 and 4 hosts leave 14 entries, and a later page
                // "0" resets the list to that page's own count.
                if (!TextUtils.equals(getPageIndex(), "0")) {
                    favorList.addAll(favors);
                } else {
                    favorList.clear();
                    favorList.addAll(favors);
                }
                getView().showFavors(favorList, false);
            } else {
                // A null entity clears the list only on the first page; on a later page the shown
                // list stays as it was.
                if (TextUtils.equals(getPageIndex(), "0")) {
                    favorList.clear();
                    getView().showFavors(favorList, false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registrations made in initUIData, and any exception is swallowed.
            AppFramework.unregisterReceiver2(getContext(), connectivityReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onInnerStart() {
        super.onInnerStart();
        // refreshData runs on every start except the first, while the host info is reloaded on
        // every start for a logged-in user.
        if (!firstStart) {
            refreshData();
        }
        firstStart = false;
        if(LoochaCookie.isLoggedIn()) {
            restartLoader(R.id.id_owner_l, null, new AnchorInfoLoader(getContext(), this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for page 0 of the current user's reward records with a limit of 5,
        // under loader id id_cost; the result goes to onRewardLoaded.
        Bundle bundle = new Bundle();
        bundle.putString("userId", LoochaCookie.getLoochaUserId());
        bundle.putString("limit", "5");
        bundle.putString("page_index", "0");
        restartLoader(R.id.id_cost, bundle, new RewardListLoader(getContext(), this));

    }

    @Override
    public void onFavorClick(View view) {
        Intent intent = null;
        // Each id opens a different page. The fans and fans-group cases depend on anchorInfo and
        // stop with a toast when it lacks what they need.
        switch (view.getId()) {
            case R.id.id_live_account:
                CampusActivityManager.openWeexPage(getContext(), "/m/wxlc/js/live_account.js", false);
                break;
            case R.id.id_live_my_allreceive: {
                intent = new Intent(getContext(), ActLiveSpendList.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.id_live_my_his: {
                intent = new Intent(getContext(), ActLiveList.class);
                intent.putExtra("userId", LoochaCookie.getLoochaUserId());
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.id_live_fans:
                StatisticsAgentUtil.onEvent(getContext(), "E_39_4_1");
                // Without host info the fans page has no count to pass, so the click shows a retry
                // toast and starts a new host info load instead.
                if (anchorInfo == null) {
                    ToastHelper.showToast(getContext(), R.string.live_info_retry, Toast.LENGTH_SHORT);
                    restartLoader(R.id.id_owner_l, null, new AnchorInfoLoader(getContext(), this));
                    break;
                }
                intent = new Intent(getContext(), ActCampusLiveFansManager.class);
                // A null follower count is passed as "0".
                intent.putExtra("count", anchorInfo.followerCount == null ? "0" : String.valueOf(anchorInfo.followerCount));
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_live_fans_group_layout:
                // A missing host, a null groupId or a groupId of 0 all mean there is no fans group
                // to open.
                if (anchorInfo == null || anchorInfo.groupId == null || anchorInfo.groupId == 0) {
                    ToastHelper.showToast(getContext(), R.string.str_live_fans_group_error, Toast.LENGTH_SHORT);
                    break;
                }
                intent = new Intent(getContext(), ActCampusNewGroupMsg.class);
                intent.putExtra("group_Id", String.valueOf(anchorInfo.groupId));
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
        }

    }

    /**
     * Handles the AnchorInfoLoader result. It destroys the loader, then on status "0" stores and
     * shows the info. A null entity, or a groupId that is null or at most 0, calls
     * setFavorState(true). A positive groupId calls setFavorState(false) and then
     * notifyGroupAnchor with that id.
     */
    private void onAnchorInfoLoaded(Loader<EntityWrapper<AnchorInfo>> loader, EntityWrapper<AnchorInfo> result) {
        int id = loader.getId();
        destroyLoader(id);
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            anchorInfo = result.getEntity();
            getView().setInfo(anchorInfo);
            if (anchorInfo == null || anchorInfo.groupId == null || anchorInfo.groupId <= 0) {
                getView().setFavorState(true);
            } else {
                getView().setFavorState(false);
                notifyGroupAnchor(String.valueOf(anchorInfo.groupId));
            }
        }
    }

    private void notifyGroupAnchor(final String groupId) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessorFactory.getProcessor(GroupProcessor.class).deleteGroup(groupId);
                } catch (ConnectException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects the avatar of each reward record in server order and hands the list to the view. A
     * null result, a null entity, or a null or empty rewards list leaves the avatars as they were.
     */
    @Override
    public void onRewardLoaded(Loader<EntityWrapper<RewardList>> loader, EntityWrapper<RewardList> result) {
        int id = loader.getId();
        destroyLoader(id);
        if (result != null && result.getEntity() != null) {
            RewardList rewardList = result.getEntity();
            if (rewardList.rewards != null && !rewardList.rewards.isEmpty()) {
                List<String> avatars = new ArrayList<>();
                for (RewardRecord item : rewardList.rewards) {
                    avatars.add(item.avatar);
                }
                getView().setAvatar(avatars);
            }
        }
    }

    @Override
    public void showFavor(VideoFavorInfo info) {
        Intent intent = new Intent(getContext(), ActCampusLivePre.class);
        intent.putExtra("room_id", String.valueOf(info.lastRoomId));
        intent.putExtra("name", info.otherUser.name);
        intent.putExtra("avatar", info.otherUser.avatar);
        intent.putExtra("userId", info.otherUser.id);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void addFavor(VideoFavorInfo info) {

        if (info.otherUser != null) {
            CacheUser cacheUser = new CacheUser(info.otherUser.id, info.otherUser.name, info.otherUser.avatar);
            if (cacheUser != null) {
                // The self check needs a logged-in user, so when the user is logged out every
                // tapped host goes to the dialog.
                if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(cacheUser.getUserId())) {
                    Intent intent = new Intent(getContext(), AppDelegate.getInstance().getRankActivity());
                    CampusActivityManager.launchIntent(getContext(), intent);
                } else {
                    VideoRoom videoRoom = new VideoRoom();
                    videoRoom.user = info.otherUser;
                    videoRoom.favorState = info.attentState;
                    if (liverDialog==null) {
                        LiverInfoView liverInfoView = new LiverInfoView(getContext());
                        liverDialog = new CustomPureDialog.Builder(getContext()).addContent(liverInfoView).create();
                        liverDialog.setCanceledOnTouchOutside(true);
                    }
                    if(!liverDialog.isShowing()) {
                        if(liverDialog.getLiverInfoView() != null){
                            // The inner presenter gets onStart and onResume before each
                            // setRoom, so every show starts from the new room.
                            liverDialog.getLiverInfoView().getPresenter().onStart();
                            liverDialog.getLiverInfoView().getPresenter().onResume();
                            liverDialog.getLiverInfoView().getPresenter().setRoom(videoRoom);
                        }
                        liverDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void removeFavor(VideoFavorInfo info) {
        if (info != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("cacheContent", info);
            restartLoader(R.id.id_attention, bundle, new AttentionToggleLoader(getContext(), this));
        }
    }

    /**
     * On status "0", flips attentState locally by the same rule the loader sent. A value of 1
     * becomes 0 with the unfollow toast, and any other value becomes 1 with the follow-success
     * toast; for example, attentState 1 sends "0" and ends as 0. Any other status code leaves the
     * state and the list untouched.
     */
    private void onAttentionToggled(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result, VideoFavorInfo info) {
        int id = loader.getId();
        destroyLoader(id);
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            int currentStatus = ConvertUtil.returnInt(info.attentState);
            int currentStatus2 = currentStatus == 1 ? 0 : 1;
            switch (currentStatus2) {
                case 0:
                    ToastHelper.showToast(getContext(), R.string.top_ten_unattention, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    ToastHelper.showToast(getContext(), R.string.top_ten_attention_success, Toast.LENGTH_SHORT);
                    break;
            }
            info.attentState = currentStatus2;
            getView().showFavors(favorList, false);
        }
    }

    /**
     * Background request that follows or unfollows one host. The info is read from the
     * "cacheContent" bundle entry and kept in attentionInfo so that onLoadFinished can pass it on.
     */
    static class AttentionToggleLoader extends HTTPDataLoader {

        VideoFavorInfo attentionInfo;

        public AttentionToggleLoader(Context context, LiveFavorPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestAttentionChange();
        }

        public Void requestAttentionChange() throws ConnectException, HttpException, HttpRequestStatusException {
            attentionInfo = (VideoFavorInfo) getBundleArgs().getSerializable("cacheContent");
            // Sends "0" when attentState is 1 and "1" otherwise. Both attentState and otherUser
            // must be non-null, or this line or the next throws.
            String attentionState = attentionInfo.attentState.intValue() == 1 ? String.valueOf(0) : String.valueOf(1);
            ProcessorFactory.getProcessor(LiveRoomApi.class).followRoom(attentionInfo.otherUser.id, attentionState);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((LiveFavorPresenter) getPresenter()).onAttentionToggled(loader, result, attentionInfo);
        }
    }

    /**
     * Fetches the user's own host info with getMyAnchorInfo and passes the result to
     * onAnchorInfoLoaded.
     */
    static class AnchorInfoLoader extends HTTPDataLoader {


        public AnchorInfoLoader(Context context, LiveFavorPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public AnchorInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchAnchorInfo();
        }

        public AnchorInfo fetchAnchorInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getMyAnchorInfo();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((LiveFavorPresenter) getPresenter()).onAnchorInfoLoaded(loader, result);
        }
    }
}
