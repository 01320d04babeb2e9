/*
 * Drives the anchor info panel of a live video room. setRoom shows the room's user at once, then
 * starts two HTTP loaders keyed by view ids: one fetches the anchor's details and one fetches the
 * first page of reward records, whose avatars fill the contribution strip. Clicks passed to
 * bindView open the spend, history or profile screens, or start a follow request. Each loader
 * calls back into a private handler on this presenter, which destroys the loader by its id and
 * then updates the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VideoRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AnchorInfoView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActLiveList;
import com.teltano.loochadroid.live.appui.ActLiveSpendList;
import com.teltano.loochadroid.live.loader.RewardListLoader;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.RewardPresenter;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.model.server.RewardRecord;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveUserInfoPresenter extends BasePresenter2<AnchorInfoView> implements VideoRoomPresenter<AnchorInfoView>, RewardPresenter<AnchorInfoView> {

    @Override
    public void setRoom(VideoRoom room) {
        // room.user must be non-null, because its id feeds both requests below.
        UserInfo user = room.user;
        getView().showUserInfo(user,room.favorState);
        Bundle bundle = new Bundle();
        bundle.putString("userId",user.getId());
        restartLoader(R.id.id_owner_l,bundle,new AnchorInfoLoader(getContext(),this));
        // The same bundle is extended here, so the reward request carries userId plus a page size
        // of 5 starting at page index 0.
        bundle.putString("limit","5");
        bundle.putString("page_index","0");
        restartLoader(R.id.id_query_total_contribute,bundle,new RewardListLoader(getContext(),this));
    }

    @Override
    public void bindView(View view) {

        // The user id, and for the more-info button a CacheUser, come from tags set on the clicked
        // view. The click is dispatched on the view's id, and ids not listed here are ignored.
        String userId = (String)view.getTag(R.id.id_user_info);
        switch (view.getId()){
            case R.id.id_contribution:
                Intent contribution = new Intent(getContext(), ActLiveSpendList.class);
                contribution.putExtra("userId",userId);
                CampusActivityManager.launchIntent(getContext(),contribution);
                break;
            case R.id.id_follow:
                // Following needs a session. A guest is sent to the login page instead, and no
                // request is made.
                if (LoochaCookie.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId",userId);
                    restartLoader(R.id.id_attention,bundle,new FollowLoader(getContext(),this));
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
                break;
            case R.id.id_live_history_list:
                Intent history = new Intent(getContext(), ActLiveList.class);
                history.putExtra("userId",userId);
                CampusActivityManager.launchIntent(getContext(),history);
                break;
            case R.id.id_live_more_info:
                CacheUser user = (CacheUser)view.getTag(R.id.id_user_function);
                if (user != null) {
                    // Comparing the logged-in id with the tagged user's id picks the screen. The
                    // viewer's own space opens with no extras, and any other user opens a simple
                    // profile that carries the CacheUser.
                    if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.getUserId())) {
                        Intent profile = new Intent(getContext(), ActUserSpace.class);
                        CampusActivityManager.launchIntent(getContext(),profile);
                    } else {
                        Intent profile = new Intent(getContext(), ActSimpleProfile.class);
                        profile.putExtra("cache_user", user);
                        CampusActivityManager.launchIntent(getContext(), profile);
                    }
                }
                break;
        }
    }

    @Override
    public void onRewardLoaded(Loader<EntityWrapper<RewardList>> loader, EntityWrapper<RewardList> data) {
        // The loader is destroyed before the result is read, and the same happens in the other two
        // handlers.
        destroyLoader(loader.getId());
        if (data != null) {
            RewardList rewardList = data.getEntity();
            // A null wrapper, entity or reward list leaves the strip untouched. An empty list
            // still calls setContributeInfo, with no avatars, and avatars otherwise keep the
            // record order.
            if (rewardList != null && rewardList.rewards != null ) {
                List<String> avatars = new ArrayList<>();
                for (RewardRecord reward : rewardList.rewards) {
                    avatars.add(reward.avatar);
                }
                getView().setContributeInfo(avatars);
            }
        }
    }

    private void onFollowFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        // Status "0" counts as success: the view clears its info, a toast confirms, and
        // liveSyncFavorAction is posted on the default EventBus for other subscribers.
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            getView().clearInfo();
            ToastHelper.showToast(getContext(),R.string.top_ten_has_attention,Toast.LENGTH_SHORT);
            EventBus.getDefault().post(BroadcastActions.liveSyncFavorAction);
        } else if(!data.handleAlert) {
            ToastHelper.showToast(getContext(),R.string.str_store_operation_fail,Toast.LENGTH_SHORT);
        }
    }

    private void onAnchorInfoLoaded(Loader<EntityWrapper<AnchorInfo>> loader, EntityWrapper<AnchorInfo> data) {
        destroyLoader(loader.getId());
        // Any other status is dropped without a message, so the view keeps what showUserInfo drew.
        if (TextUtils.equals(data.getStatusCode(), "0")) {
            AnchorInfo anchorInfo = data.getEntity();
            getView().setInfo(anchorInfo);

        }
    }

    /**
     * Looks up the anchor for the userId argument. The returned object reaches onLoadFinished
     * inside an EntityWrapper.
     */
    static class AnchorInfoLoader extends HTTPDataLoader {

        public AnchorInfoLoader(Context context, LiveUserInfoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadAnchorInfo();
        }

        public AnchorInfo loadAnchorInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getAnchorInfoById(userId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The base handling runs first. The result is then forwarded to the owning presenter's
            // handler, which needs the cast back to LiveUserInfoPresenter.
            super.onLoadFinished(loader, data);
            ((LiveUserInfoPresenter)this.getPresenter()).onAnchorInfoLoaded(loader, data);
        }

    }
    /**
     * Sends a follow for the userId argument. It yields no entity, so only the wrapper's status
     * code tells onFollowFinished whether the follow worked.
     */
    static class FollowLoader extends HTTPDataLoader {

        public FollowLoader(Context context, LiveUserInfoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendFollow();
        }

        public Void sendFollow() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            // Connection, HTTP and status exceptions from this call propagate out of
            // doHTTPDataLoadingTask to the base loader.
            ProcessorFactory.getProcessor(LiveRoomApi.class).followRoom(userId,"1");
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((LiveUserInfoPresenter)this.getPresenter()).onFollowFinished(loader, data);
        }

    }
}
