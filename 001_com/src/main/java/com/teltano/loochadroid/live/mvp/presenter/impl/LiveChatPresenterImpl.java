/*
 * Sends live-room chat messages, refreshes the gift view on EventBus signals and opens the
 * complaint screen for the current room. initUIData reads the room id from the launching intent
 * and registers for events; onStop unregisters. A send builds a VideoChat from the cached own
 * profile, packs it with the room id into a Bundle and runs ChatSendLoader. The loader posts the
 * message in the background and hands its status back to onChatSent on the presenter. roomId is
 * shared state: it comes from the intent, or from the view on first send, and is reused by
 * loadList.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActLiveComplain;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveListPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveGiftView;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveChatPresenterImpl extends BasePresenter2<LiveGiftView> implements LiveListPresenter<LiveGiftView> {

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent != null){
            roomId =  intent.getStringExtra("room_id");
        }
        try{
            // EventBus.register throws if this instance is already registered; the catch prints
            // the error instead of letting it end initUIData.
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Null until the intent supplies "room_id" or a send falls back to the view's room id, so
     * loadList may pass null before either happens.
     */
    String roomId;

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the adapter and view can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event){
        if(TextUtils.equals(event, "event_refresh_live_gift")){
            if(getView().getGiftAdapter() != null){
                getView().getGiftAdapter().notifyDataSetChanged();
            }
        }else if(TextUtils.equals(event,"event_refresh_jd_balance_money")){
            getView().clearGifts();
        }
    }
    @Override
    public void onItemSelected(String message) {
        if(TextUtils.isEmpty(message)){
            ToastHelper.showToastWithDuration(getContext(), R.string.input_live_text, Toast.LENGTH_SHORT, 1);
            return ;
        }
        CacheStudent cacheStudent= CampusSettings.getSelfProfile();
        UserInfo userInfo = new UserInfo();
        userInfo.id = cacheStudent.user_id;
        userInfo.avatar = cacheStudent.avatar;
        userInfo.name = cacheStudent.name;
        VideoChat chat = new VideoChat();
        chat.user = userInfo;
        chat.message = message;
        Bundle bundle = new Bundle();
        // The fallback is stored in the field, so later sends and loadList reuse it without asking
        // the view again.
        if (TextUtils.isEmpty(roomId))
            roomId = getView().getRoomId();
        bundle.putString("chat_room_info",roomId);
        bundle.putSerializable("message_content",chat);
        // restartLoader with one fixed id builds a fresh loader for every send, even if a loader
        // with that id still exists.
        restartLoader(R.id.id_live_send_chat,bundle,new ChatSendLoader(getContext(),this));
    }

    /**
     * Runs the send off the UI thread and keeps the sent message so the finish callback can pass
     * it back with the status.
     */
    static class ChatSendLoader extends HTTPDataLoader<Void, LiveChatPresenterImpl>{
        VideoChat  chatMessage;
        public ChatSendLoader(Context context, LiveChatPresenterImpl callBack) {
            super(context, callBack);
        }
        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendChat();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // chatMessage was set by sendChat during loading, so it is available here after the
            // background work.
            getPresenter().onChatSent(loader,data,chatMessage);
        }
        public Void sendChat() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String  roomId = bundle.getString("chat_room_info");
             chatMessage = (VideoChat) bundle.getSerializable("message_content");
            LiveRoomApi liveRoomApi = ProcessorFactory.getProcessor(LiveRoomApi.class);
            liveRoomApi.sendChat(roomId,chatMessage);
            // No entity is returned; the caller only checks the status code in the wrapper.
            return null;
        }
    }

    /**
     * Destroys the loader first so the id is free for the next send; then status "0" does nothing,
     * code 93011 shows the pk_accept_error_gag toast, and any other code or a null result shows
     * nothing.
     */
    private void onChatSent(Loader<EntityWrapper<Void>> loader,final EntityWrapper<Void> result, VideoChat chatMessage ){
        destroyLoader(loader.getId());
        if(result != null){
            if(TextUtils.equals(result.getStatusCode(), "0")){

            } else if(TextUtils.equals(result.getStatusCode(),String.valueOf(93011))){
                ToastHelper.showToastWithDuration(getContext(),R.string.pk_accept_error_gag,Toast.LENGTH_SHORT,1);
            }
        }
    }

    @Override
    public void loadList() {
        Intent intent = new Intent(getContext(), ActLiveComplain.class);
        intent.putExtra("room_id",roomId);
        CampusActivityManager.launchIntent(getContext(),intent);
    }
}
