/*
 * Runs the live-room screen. After the room loads, it shows the host and starts two background
 * loads: one for the host's details and one for the first five contributors. Their results come
 * back to the view through callback methods. Clicks open the history, contribution or profile
 * screens, or send a follow request. Each result handler destroys its loader by id before it reads
 * the result. The two nested loaders reach this presenter's private handlers by casting the
 * presenter they were built with.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ILiveRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LiveRoomView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActLiveList;
import com.teltano.loochadroid.live.appui.ActLiveSpendList;
import com.teltano.loochadroid.live.loader.RewardListLoader;
import com.teltano.loochadroid.live.mvp.model.LiveApi;
import com.teltano.loochadroid.live.mvp.presenter.RewardListPresenter;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.model.server.RewardRecord;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LiveRoomPresenter extends BasePresenter2<LiveRoomView>
        implements ILiveRoomPresenter<LiveRoomView>, RewardListPresenter<LiveRoomView> {


    /**
     * One Bundle carries the user id to both loaders. After the host-details loader starts, limit
     * 5 and page_index 0 are added to it, so the reward query asks for the first page of five
     * contributors for the same user. roomInfo and its user are read with no null check, so
     * neither may be null.
     */
    @Override
    public void onRoomLoaded(VideoRoom roomInfo) {
        UserInfo userInfo = roomInfo.user;
        getView().setUserInfo(userInfo, roomInfo.favorState);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userInfo.getId());
        // 加载直播的详细信息
        restartLoader(R.id.id_owner_l, bundle, new AnchorInfoLoader(getContext(), this));
        bundle.putString("limit", "5");
        bundle.putString("page_index", "0");
        restartLoader(R.id.id_query_total_contribute, bundle,
                new RewardListLoader(getContext(), this));
        // 加载直播累计人贡献的人数
    }

    @Override
    public void onViewClicked(View v) {
        // The user id comes from a tag stored on the clicked view under id_user_info and may be
        // null. It is passed on unchanged as an extra or loader argument. Ids not listed in the
        // switch do nothing.
        String userId = (String) v.getTag(R.id.id_user_info);
        switch (v.getId()) {
            case R.id.id_live_history_list:// 历史直播
                Intent intent = new Intent(getContext(), ActLiveList.class);
                intent.putExtra("userId", userId);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_contribution:// 用户贡献
            {
                intent = new Intent(getContext(), ActLiveSpendList.class);
                intent.putExtra("userId", userId);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.id_follow:// 关注
                // Following needs a session. A logged-out user is sent to the login page and no
                // request is made.
                if (LoochaCookie.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    restartLoader(R.id.id_attention, bundle, new AttentionLoader(getContext(), this));
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
                break;
            case R.id.id_live_more_info:
                // This case reads a CacheUser tag instead of the user id. If that tag is missing,
                // the click is ignored.
                CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_user_function);
                if (cacheUser != null) {
                    // When the tagged user is the logged-in user, their own space opens. Anyone
                    // else, or any user while logged out, gets the simple profile screen, which
                    // carries the whole CacheUser.
                    if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(cacheUser.getUserId())) {
                        intent = new Intent(getContext(), ActUserSpace.class);
                        CampusActivityManager.launchIntent(getContext(), intent);
                    } else {
                        intent = new Intent(getContext(), ActSimpleProfile.class);
                        intent.putExtra("cache_user", cacheUser);
                        CampusActivityManager.launchIntent(getContext(), intent);
                    }
                }
                break;
        }
    }

    /**
     * Only each reward record's avatar is passed on, in list order. A null wrapper, entity or
     * rewards list leaves the contributor view as it was. An empty rewards list still updates the
     * view, with an empty list.
     */
    @Override
    public void onRewardsLoaded(Loader<EntityWrapper<RewardList>> loader,
                                EntityWrapper<RewardList> entityWrapper) {
        destroyLoader(loader.getId());

        if (entityWrapper != null) {
            RewardList rewardList = entityWrapper.getEntity();
            if (rewardList != null && rewardList.rewards != null) {
                List<String> rewards = new ArrayList<String>();
                for (RewardRecord r : rewardList.rewards) {
                    rewards.add(r.avatar);
                }
                getView().setContributeInfo(rewards);
            }
        }
    }

    /**
     * Sends the follow request for the userId in its arguments. The request returns no entity, so
     * its result is judged by status code alone.
     */
    static class AttentionLoader extends HTTPDataLoader {

        public AttentionLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return followUser();
        }

        public Void followUser() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            ProcessorFactory.getInstance(LiveApi.class).followUser(userId, "1");
            return null;
        }

        /**
         * The base class handles the result first, then the presenter's private handler runs. The
         * constructor takes only a LiveRoomPresenter, which is what the cast relies on.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            ((LiveRoomPresenter) getPresenter()).
                    onAttentionResult(loader, entityWrapper);
        }
    }

    /**
     * A status code of "0" counts as success. A null status compares as unequal, so it takes the
     * failure path.
     */
    private void onAttentionResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
            getView().onFollowed();
            BroadcastScheduler.sendDelayedResource(getContext(), R.string.top_ten_has_attention, 0);
            // After a successful follow, a liveSyncFavorAction broadcast goes to any receiver
            // registered for that action.
            android.content.Intent intent1 = new android.content.Intent();
            intent1.setAction(BroadcastActions.liveSyncFavorAction);
            getContext().sendBroadcast(intent1);
        } else if (!entityWrapper.handleAlert) {
            BroadcastScheduler.sendDelayedResource(getContext(), R.string.str_store_operation_fail, 0);
        }
    }

    /**
     * Fetches the host's details for the userId in its arguments and routes the result to
     * onAnchorInfoResult.
     */
    static class AnchorInfoLoader extends HTTPDataLoader {

        public AnchorInfoLoader(Context context, LiveRoomPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadAnchorInfo();
        }

        public AnchorInfo loadAnchorInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            return ProcessorFactory.getInstance(LiveApi.class).getAnchorInfo(userId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            ((LiveRoomPresenter) getPresenter()).
                    onAnchorInfoResult(loader, entityWrapper);
        }
    }

    /**
     * A non-"0" status leaves the view unchanged. On success the entity is handed to the view as
     * is, even if it is null.
     */
    private void onAnchorInfoResult(Loader<EntityWrapper<AnchorInfo>> loader, EntityWrapper<AnchorInfo> entityWrapper) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
            AnchorInfo anchorInfo = entityWrapper.getEntity();
            getView().setInfo(anchorInfo);
        }
    }

}
