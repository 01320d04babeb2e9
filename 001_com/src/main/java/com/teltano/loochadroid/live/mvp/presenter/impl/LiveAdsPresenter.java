/*
 * Drives a live-room advertising view from two sources. A local CursorLoader reads cached
 * "live_ads" rows for the logged-in user and hands them to the view as CacheAdverInfo items. The
 * inherited network load fetches a page of rooms and shows them as VideoRoomElement items.
 * refreshData also runs a one-shot AdsRefreshLoader that calls refreshAnchor and then destroys
 * itself. Error messages arrive over EventBus between initUIData and onStop, and a click on an
 * item opens either its owner's profile or the preview or player screen for that room.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveViewPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveAdvertiseView;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.campus.AdvertInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveAdsPresenter extends LiveDataPresenter<LiveAdvertiseView> implements LiveViewPresenter<LiveAdvertiseView> {
    /**
     * Last room page from a successful network load; each such load replaces it rather than
     * merging into it.
     */
    private List<VideoRoomElement> adsList;

    @Override
    public void initUIData() {
        super.initUIData();
        // Starts the local cache query; adsLoaderCallbacks turns the rows into items and passes
        // them to setAdvertise.
        restartLoader(R.id.id_query_live_local_ads, null, adsLoaderCallbacks);
        try{
            // EventBus throws when the same object registers twice, so this check lets initUIData
            // run again after onStop. Any other registration exception is caught and dropped, and
            // the presenter then gets no MessageEvents.
            if(!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }catch(Exception e){
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in initUIData; events posted while the presenter is stopped
        // are not delivered here.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the view is called directly with the event's message text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        getView().showAdvertiseError(event.message);
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Rooms for the current page index; the second argument is passed as 0.
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getRoomList(getPageIndex(), 0);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // Only status code "0" with a non-null entity counts as success; any other response leaves
        // adsList and the view as they were.
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")&& data.getEntity() != null) {
               // Unchecked cast: the entity is taken to be the list that getRoomList returns.
               adsList = (List<VideoRoomElement>) data.getEntity();
            if(adsList.size()>0) {
                // An empty page shows nothing. The second argument is true for every page after
                // "0": page "2" passes true, the first page passes false.
                getView().showAdvertiseItems(adsList, !TextUtils.equals(getPageIndex(),"0"));
            }
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Runs after the inherited refresh; its own loader id keeps it apart from the local ads
        // query.
        restartLoader(R.id.id_query_live_net_ads, null, new AdsRefreshLoader(getContext(),this));
    }

    /**
     * Callbacks for the local cache query, kept in a field so every restartLoader call reuses the
     * same instance.
     */
    private LoaderManager.LoaderCallbacks<Cursor> adsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.URI_UNIVERSE_DATA);
            // Rows must match both the "live_ads" type and the current user id, so cached ads
            // saved under another account are not shown.
            cursorLoader.setSelection("_type=? AND _user_id = ? ");
            cursorLoader.setSelectionArgs(new String[]{"live_ads", LoochaCookie.getLoochaUserId()});
            return cursorLoader;
        }

        // Turns each row into an AdvertInfo and then a CacheAdverInfo, skipping rows that
        // fromCursor rejects. A null or empty cursor still pushes an empty list to the view.
        public void handleCursor(Loader<Cursor> loader, Cursor data) {
            List<CacheAdverInfo> listData = new ArrayList<>();
            if(data != null && data.moveToFirst()) {
                // One holder serves every row, and fromCursor reads into it again for each row.
                CacheUniverseData cacheUniverseData = new CacheUniverseData<>();
                do {

                    if (cacheUniverseData.fromCursor(data, AdvertInfo.class)) {
                        CacheAdverInfo cacheAdverInfo = new CacheAdverInfo();
                        cacheAdverInfo.parserElement((AdvertInfo) cacheUniverseData.data);
                        listData.add(cacheAdverInfo);
                    }
                } while (data.moveToNext());
            }

            getView().setAdvertise(listData);

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so the view shows the current CampusSettings.liveRoomHelper
        // value.
        getView().showElement(CampusSettings.liveRoomHelper);
    }

    @Override
    public void onViewClick(View view) {
        // Logged for every click, before the tag is read.
        StatisticsAgentUtil.onEvent(getContext(), "E_39_2_3");
        // The clicked item's room is stored as a view tag under R.id.cache_element.
        VideoRoomElement videoRoomElement = (VideoRoomElement) view.getTag(R.id.cache_element);
        // The avatar id comes from another module's R class; a click on any other view opens the
        // room.
        if(view.getId() == com.teltano.loochadroid.vr.R.id.id_avatar ){
            //主播头像
            openAdvertiseUser(videoRoomElement);
        }else {
            //直播内容
            Intent intent = null;
            String coverPath = videoRoomElement.getSyncFileUri();
            // A room with no stream url, or with state 2 or 4, opens the preview screen; every
            // other room needs the player.
            if (TextUtils.isEmpty(videoRoomElement.url) || videoRoomElement.state.intValue() == 2 || videoRoomElement.state.intValue() == 4) {
                //预定直播间 加载封面
                intent = new Intent(getContext(), ActCampusLivePre.class);
            } else {
                // If the native player library is not loaded, the click does nothing at all.
                if (!IjkMediaPlayer.checkIsLoaded()) {
                    return;
                }
                intent = new Intent(getContext(), ActCampusLiveLooker.class);
                intent.putExtra("rtmp_url", videoRoomElement.url);
                intent.putExtra("rtmp_url_med", videoRoomElement.medUrl);
                intent.putExtra("rtmp_url_low", videoRoomElement.lowUrl);
            }
            // Extras shared by both screens; coverPath was read before the branch.
            intent.putExtra("room_id", String.valueOf(videoRoomElement.roomId));
            intent.putExtra("name", videoRoomElement.userName);
            intent.putExtra("avatar", videoRoomElement.avatar);
            intent.putExtra("userId", videoRoomElement.userId);
            intent.putExtra("cover_path", coverPath);
            intent.putExtra("online_number", videoRoomElement.getOnlineNumber());
            CampusActivityManager.launchIntent(getContext(), intent);

        }
    }
    /**
     * Opens the rank screen when the room belongs to the logged-in user. Otherwise it opens the
     * live profile screen with a CacheUser built from the room owner's fields. A null element does
     * nothing.
     */
    public void openAdvertiseUser(VideoRoomElement videoRoomElement){
        CacheUser c = videoRoomElement != null ? new CacheUser(videoRoomElement.userId, videoRoomElement.userName, videoRoomElement.avatar) : null;
        if (c != null) {
            Intent intent = null;
            if(LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(c.getUserId())) {
                intent = new Intent(getContext(), AppDelegate.getInstance().getRankActivity());
                CampusActivityManager.launchIntent(getContext(), intent);
            }else{
                intent = new Intent(getContext(), AppDelegate.getInstance().getLiveActivity());
                intent.putExtra("cache_user", c);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        }
    }
    //加载广告
    static class AdsRefreshLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // Returns null because the refresh produces no entity to show.
            return refreshAds();
        }

        public AdsRefreshLoader(Context context, LiveAdsPresenter presenter) {
            super(context, presenter);
        }

        public Void refreshAds() throws ConnectException, HttpException, HttpRequestStatusException {
            // Only the effect of refreshAnchor matters; its return value is discarded.
            ProcessorFactory.getProcessor(LiveRoomApi.class).refreshAnchor();
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The loader destroys itself once done, so it does not stay registered under
            // R.id.id_query_live_net_ads after its one request.
            super.onLoadFinished(loader, data);
            ((LiveAdsPresenter)getPresenter()).destroyLoader(loader.getId());
        }
    }
}
