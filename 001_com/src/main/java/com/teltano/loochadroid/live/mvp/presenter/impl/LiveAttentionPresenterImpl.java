package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.helper.LiveHelper;
import com.teltano.loochadroid.live.model.server.VideoFavorInfo;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveAttentionPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAttentionView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages the hosts the user follows (all listed as followed), keeps them in LiveHelper, opens a
 * host's profile and toggles following a host.
 */
public class LiveAttentionPresenterImpl extends ListDataPresenter<LiveAttentionView> implements LiveAttentionPresenter<LiveAttentionView> {

    List<VideoFavorInfo> hosts = new ArrayList<VideoFavorInfo>();

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getFavorList(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
        if (result == null || !TextUtils.equals(result.getStatusCode(), "0")) {
            return;
        }
        List<VideoFavorInfo> favors = (List<VideoFavorInfo>) result.getEntity();
        if (TextUtils.equals(getPageIndex(), "0")) {
            hosts = new ArrayList<VideoFavorInfo>();
        }
        if (favors != null) {
            for (VideoFavorInfo favor : favors) {
                favor.attentState = VideoFavorInfo.STATE_FAVOR;
            }
            hosts.addAll(favors);
        }
        LiveHelper.getInstance().setFavorHosts(hosts);
        getView().showHosts(hosts);
    }

    @Override
    public void openHostProfile(VideoFavorInfo host) {
        if (host == null || host.otherUser == null) {
            return;
        }
        Intent intent = new Intent(getContext(), AppDelegate.getInstance().getTopicActivity());
        intent.putExtra("cache_user", new CacheUser(host.otherUser.id, host.otherUser.name, host.otherUser.avatar));
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void changeAttention(VideoFavorInfo host) {
        if (host == null || host.otherUser == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("cacheContent", host);
        restartLoader(R.id.id_attention, bundle, new AttentionLoader(getContext(), this));
    }

    /**
     * 1 becomes 0 and anything else 1, as the request sent it.
     */
    private void onAttentionChanged(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result, VideoFavorInfo host) {
        destroyLoader(loader.getId());
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            boolean followed = host.attentState == null || host.attentState != VideoFavorInfo.STATE_FAVOR;
            host.attentState = followed ? VideoFavorInfo.STATE_FAVOR : VideoFavorInfo.STATE_NOT_FAVOR;
            ToastHelper.showToast(getContext(), followed ? R.string.top_ten_attention_success : R.string.top_ten_unattention, Toast.LENGTH_SHORT);
            getView().refreshList();
        }
    }

    /**
     * Sends the inverted follow state for the host in "cacheContent".
     */
    static class AttentionLoader extends HTTPDataLoader {
        VideoFavorInfo host;

        public AttentionLoader(Context context, LiveAttentionPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            host = (VideoFavorInfo) getBundleArgs().getSerializable("cacheContent");
            String state = host.attentState != null && host.attentState == VideoFavorInfo.STATE_FAVOR ? "0" : "1";
            ProcessorFactory.getProcessor(LiveRoomApi.class).followRoom(host.otherUser.id, state);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((LiveAttentionPresenterImpl) getPresenter()).onAttentionChanged(loader, result, host);
        }
    }
}
