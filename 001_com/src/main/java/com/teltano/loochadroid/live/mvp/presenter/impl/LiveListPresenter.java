/*
 * Presents a paged list of live rooms from LiveMemberApi.getMemberList and opens a room when an
 * item is tapped. While the screen is started, the list reloads every five minutes. The timer is
 * created in onInnerStart and cancelled in onPause, so these reloads stop while the screen is
 * paused.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveMemberApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveClickPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveItemListView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveListPresenter extends LiveDataPresenter<LiveItemListView> implements LiveClickPresenter<LiveItemListView> {

    /**
     * Non-null only between onInnerStart and onPause.
     */
    private Timer refreshTimer;
    private boolean refreshEnabled = true;

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(LiveMemberApi.class).getMemberList(getPageIndex(), 1);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
        if (result != null && TextUtils.equals(result.getStatusCode(), "0")) {
            List<VideoRoomElement> members = (List<VideoRoomElement>) result.getEntity();
            // Any page index other than "0" appends to the shown items, while page "0" replaces
            // them. A null result or a status other than "0" leaves the list untouched.
            getView().showListItems(members, !TextUtils.equals(getPageIndex(), "0"));
        }
    }

    @Override
    public void onInnerStart() {
        super.onInnerStart();
        // Cancels any earlier timer first, so repeated starts never leave two timers reloading the
        // list.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Reload the list every five minutes
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                refreshData();
            }
        }, 300000L, 300000L);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        StatisticsAgentUtil.onEvent(getContext(), "E_39_3_1");
        Intent gotoLiveRoom = null;
        VideoRoomElement element = (VideoRoomElement) view.getTag(R.id.cache_element);
        // Your own room opens the host preview page. Any other room needs the ijk player library
        // to be loaded, and without it the tap is ignored.
        if (TextUtils.equals(element.userId, LoochaCookie.getLoochaUserId())) {
            gotoLiveRoom = new Intent(getContext(), ActCampusLivePre.class);
        } else if (IjkMediaPlayer.checkIsLoaded()) {
            gotoLiveRoom = new Intent(getContext(), ActCampusLiveLooker.class);
            gotoLiveRoom.putExtra("rtmp_url", element.url);
            gotoLiveRoom.putExtra("rtmp_url_med", element.medUrl);
            gotoLiveRoom.putExtra("rtmp_url_low", element.lowUrl);
        } else {
            return;
        }
        // These extras go to both target pages; only the viewer page also gets the three stream
        // urls.
        gotoLiveRoom.putExtra("room_id", String.valueOf(element.roomId));
        gotoLiveRoom.putExtra("name", element.userName);
        gotoLiveRoom.putExtra("avatar", element.avatar);
        gotoLiveRoom.putExtra("userId", element.userId);
        gotoLiveRoom.putExtra("cover_path", element.getSyncFileUri());
        CampusActivityManager.launchIntent(getContext(), gotoLiveRoom);
    }
}
