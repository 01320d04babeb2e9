/*
 * Shows one room's start information and lets the user start or cancel. initUIData takes "room_id"
 * from the launching Intent and starts RoomLoader, while startLive and cancelLive each restart
 * their own loader. Each static loader makes one LiveRoomApi call with the room id from its
 * Bundle. It then passes the finished result to a private presenter callback, which destroys that
 * loader and acts only on status code "0". All three requests share roomId, and coverPath, set by
 * onRoomLoaded, is handed on when starting.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.Time;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveStatusPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomInfoView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class LiveStatusPresenterImpl extends BasePresenter2<LiveRoomInfoView> implements LiveStatusPresenter<LiveRoomInfoView> {

    /**
     * Stays null when there is no Intent; String.valueOf then puts the text "null" into every
     * Bundle.
     */
    String roomId;
    /**
     * Set only from a primary or secondary image URI, never from the sync file URI; passed on as
     * "cover_path".
     */
    String coverPath;

    @Override
    public void initUIData() {
        super.initUIData();
        if (getContext().getIntent() != null) {
            roomId = getContext().getIntent().getStringExtra("room_id");
        }
        Bundle args = new Bundle();
        args.putString("room_id", String.valueOf(roomId));
        // Uses loader id id_begin_progress; RoomLoader's result comes back through onRoomLoaded.
        restartLoader(R.id.id_begin_progress, args, new RoomLoader(getContext(), this));
    }

    @Override
    public void cancelLive() {
        // The result arrives in onCancelFinished via CancelLiveLoader under id id_live_cancel.
        Bundle args = new Bundle();
        args.putString("room_id", String.valueOf(roomId));
        //取消点播
        restartLoader(R.id.id_live_cancel, args, new CancelLiveLoader(getContext(), this));
    }

    @Override
    public void startLive() {
        // StartLiveLoader's result arrives in onStartFinished under id id_live_start.
        Bundle args = new Bundle();
        args.putString("room_id", String.valueOf(roomId));
        //点播
        restartLoader(R.id.id_live_start, args, new StartLiveLoader(getContext(), this));
    }

    /**
     * Acts only on status "0": it calls joinRoom, shows a toast and finishes the activity; any
     * other status leaves the screen open with no message.
     */
    private void onCancelFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
        this.destroyLoader(loader.getId());
        if (TextUtils.equals(entity.getStatusCode(), "0")) {
            // Exceptions from joinRoom are only printed, so the toast and finish still happen.
            try {
                ProcessorFactory.getProcessor(LiveRoomApi.class).joinRoom(roomId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastHelper.showToast(getContext(), R.string.str_subcribe_failed, 0);
            getContext().finish();
        }
    }

    private void onStartFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
        this.destroyLoader(loader.getId());
        if (TextUtils.equals(entity.getStatusCode(), "0")) {
            // Hands the room id, the logged-in user's name, avatar and id, and coverPath to
            // ActCampusLivePre; coverPath is null if no room image URI was loaded.
            Intent intent = new Intent(getContext(), ActCampusLivePre.class);
            intent.putExtra("room_id", String.valueOf(roomId));
            intent.putExtra("name", LoochaCookie.getLoginUser().name);
            intent.putExtra("avatar", LoochaCookie.getLoginUser().avatar);
            intent.putExtra("userId", LoochaCookie.getLoginUser().getId());
            intent.putExtra("cover_path", coverPath);
            CampusActivityManager.launchIntent(getContext(), intent);
            getContext().finish();
        }
    }

    private void onRoomLoaded(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> entity) {
        this.destroyLoader(loader.getId());
        // Ignores any status other than "0", so the view keeps whatever it showed before.
        if (TextUtils.equals(entity.getStatusCode(), "0")) {
            VideoRoom videoRoom = entity.getEntity();
            VideoRoomElement videoRoomElement = new VideoRoomElement();
            videoRoomElement.readFromRoom(videoRoom);

            // The image falls back from uri to subUri to syncFileUri, and coverPath follows only
            // the first two. For example, an empty uri with subUri "b" gives image and coverPath
            // "b"; when both are empty the sync URI is shown and coverPath is left as it was.
            String syncUri = videoRoomElement.getSyncFileUri();
            String imageUri = videoRoomElement.getUri();
            if (TextUtils.isEmpty(imageUri)) {
                imageUri = videoRoomElement.getSubUri();
                if (TextUtils.isEmpty(imageUri)) {
                    imageUri = syncUri;
                } else {
                    coverPath = imageUri;
                }
            } else {
                coverPath = imageUri;
            }

            // The subtitle falls back to the caption, then to an empty string.
            String subTitle = "";
            if (!TextUtils.isEmpty(videoRoomElement.getSubtitle())) {
                subTitle = videoRoomElement.getSubtitle();
            } else if (!TextUtils.isEmpty(videoRoomElement.getCaption())) {
                subTitle = videoRoomElement.getCaption();
            }
            //封面,字幕,上课时间
            getView().showLiveInfo(imageUri, subTitle, formatStartTime(videoRoomElement.getStartTime()));
        }
    }

    /**
     * Uses android.text.format.Time in the default time zone on a millisecond value. Hours are
     * unpadded and minutes zero-padded, so 9:05 gives "9:05" and 14:30 gives "14:30", inserted
     * into str_live_today.
     */
    private String formatStartTime(Long startTime) {
        Time time = new Time();
        time.set(startTime);
        return getContext().getResources().getString(R.string.str_live_today, (time.hour + ":") + (time.minute >= 10 ? time.minute : ("0" + time.minute)));
    }

    /**
     * Sends cancelOrder for the Bundle's room id and returns null, so success rests only on the
     * wrapper's status code; onStartFinished receives the result.
     */
    static class StartLiveLoader extends HTTPDataLoader<Void, LiveStatusPresenterImpl> {

        public StartLiveLoader(Context context, LiveStatusPresenterImpl galleryPresenter) {
            super(context, galleryPresenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return startLive();
        }

        public Void startLive() throws ConnectException, HttpException, HttpRequestStatusException {
            final String roomId = getBundleArgs().getString("room_id");
            ProcessorFactory.getProcessor(LiveRoomApi.class).cancelOrder(roomId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
            super.onLoadFinished(loader, entity);
            getPresenter().onStartFinished(loader, entity);
        }
    }

    /**
     * Sends unfollowRoom for the Bundle's room id and returns null; onCancelFinished receives the
     * result.
     */
    static class CancelLiveLoader extends HTTPDataLoader<Void, LiveStatusPresenterImpl> {

        public CancelLiveLoader(Context context, LiveStatusPresenterImpl galleryPresenter) {
            super(context, galleryPresenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return cancelLive();
        }

        public Void cancelLive() throws ConnectException, HttpException, HttpRequestStatusException {
            final String roomId = getBundleArgs().getString("room_id");
            ProcessorFactory.getProcessor(LiveRoomApi.class).unfollowRoom(roomId);//取消点播
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entity) {
            super.onLoadFinished(loader, entity);
            getPresenter().onCancelFinished(loader, entity);
        }
    }

    /**
     * Fetches the VideoRoom with getVideoRoom for the Bundle's room id; onRoomLoaded reads it from
     * the wrapper.
     */
    static class RoomLoader extends HTTPDataLoader<VideoRoom, LiveStatusPresenterImpl> {

        public RoomLoader(Context context, LiveStatusPresenterImpl galleryPresenter) {
            super(context, galleryPresenter);
        }

        @Override
        public VideoRoom doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadRoom();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> entity) {
            super.onLoadFinished(loader, entity);
            getPresenter().onRoomLoaded(loader, entity);
        }

        public VideoRoom loadRoom() throws ConnectException, HttpException, HttpRequestStatusException {
            final String roomId = getBundleArgs().getString("room_id");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getVideoRoom(roomId);
        }
    }
}
