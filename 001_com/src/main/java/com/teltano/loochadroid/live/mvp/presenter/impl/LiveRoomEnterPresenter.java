/*
 * Turns a room id passed in the intent into the matching live screen and then closes its own
 * activity. initUIData starts RoomInfoLoader with the id. When the room arrives, onRoomLoaded
 * picks the broadcast, viewer, replay or booking screen from the room's state and from whether the
 * logged-in user owns it, or shows a toast for known error codes. jumpRef decides whether the
 * waiting dialog appears and, when no screen was opened, whether the main screen is launched.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.live.appui.ActCampusLivePlayOrder;
import com.teltano.loochadroid.live.appui.ActCampusLiveReplayVideo;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveBasePresenter;
import com.teltano.loochadroid.live.mvp.view.LiveLoadingView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 跳转到直播
 */
public class LiveRoomEnterPresenter extends BasePresenter2<LiveLoadingView> implements LiveBasePresenter<LiveLoadingView> {
    /**
     * Requested id from the intent's "room_id" extra; null when the extra is missing.
     */
    String roomId;
    /**
     * Set only after a successful load that returned a room, and passed as it is to
     * CampusSettings.startLiveRoom.
     */
    VideoRoom room;  //房间对象
    /**
     * Raw "jump_ref" extra. When present it turns on the waiting dialog and is forwarded to the
     * opened screen.
     */
    String jumpRef;  //跳转标识
    @Override
    public void initUIData() {
        super.initUIData();
        Intent aIntent = getContext().getIntent();
        if (aIntent != null) {
            roomId = aIntent.getStringExtra("room_id");
            jumpRef = aIntent.getStringExtra("jump_ref");
        }
        // With an empty id there is nothing to load: the activity finishes at once and
        // openMainActivity decides whether the main screen is shown.
        if (!TextUtils.isEmpty(roomId)) {
            // The dialog appears only when jumpRef is set, and onRoomLoaded dismisses it under the
            // same condition, so showing and dismissing stay paired.
            if(!TextUtils.isEmpty(jumpRef)){
                showInteractingProgressDialog(R.string.str_process_now);  //等待loading
            }
            // The id reaches the loader through its args bundle, not through a field.
            Bundle desc = new Bundle();
            desc.putString("room_id", roomId);
            restartLoader(R.id.id_desc, desc, new RoomInfoLoader(getContext(), this));  //获取房间信息
        } else {
            getContext().finish();
            openMainActivity();
        }
    }

    /**
     * Becomes true only when onRoomLoaded launches a screen; it is checked at the end to skip
     * openMainActivity.
     */
    private boolean jumped = false;

    static class RoomInfoLoader extends HTTPDataLoader{

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadRoom();
        }

        public RoomInfoLoader(Context context, LiveRoomEnterPresenter presenter) {
            super(context, presenter);
        }

        public VideoRoom loadRoom() throws ConnectException, HttpException, HttpRequestStatusException{
            Bundle arg = getBundleArgs();
            // Reads the bundle built in initUIData, so the key must stay "room_id".
            String roomId = arg.getString("room_id");
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getVideoRoom(roomId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The base class handles the result first; the presenter then routes to the right
            // screen.
            super.onLoadFinished(loader, data);
            ((LiveRoomEnterPresenter) getPresenter()).onRoomLoaded(loader, data);  //加载完成之后，跳转到对应界面
        }
    }

    /**
     * 接收直播房间信息，跳转到对应的直播界面
     */
    public void onRoomLoaded(Loader<EntityWrapper<VideoRoom>> loader, EntityWrapper<VideoRoom> data) {
        // The loader serves one request and is destroyed before anything else, so a later restart
        // runs a new request.
        destroyLoader(loader.getId()); //销毁加载器
        if(!TextUtils.isEmpty(jumpRef)){
            dismissInteractingProgressDialog();  //关闭当前等待
        }
        if (data != null){
            // Status "0" is success. The other listed codes only show a toast, and any unlisted
            // code goes straight to the common finish step below.
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                VideoRoom room = data.getEntity();
                if(room != null) {
                    int state = room.state;
                    this.room = room;
                    // Default toast text, used when no screen matches the state or the player
                    // library is not loaded.
                    String errorMessage = getContext().getString(com.teltano.loochadroid.college.R.string.live_room_error_unknown);
                    Intent intent = null;
                    // A logged-in owner goes to the broadcast screen for states 1, 32 and 0,
                    // carrying the logged-in user's profile. For any other user, state 1 falls
                    // through to the viewer branch.
                    if (LoochaCookie.isLoggedIn() && TextUtils.equals(LoochaCookie.getLoginUser().getId(), room.user.id) &&
                            (state == 1 || state == 32 || state == 0)) {
                        intent = new Intent(getContext(), ActCampusLiveOnOfQiniuSDK.class);  //开始直播界面
                        // This branch takes the id from the requested roomId string; the other
                        // branches use room.id.
                        intent.putExtra("room_id", String.valueOf(roomId));   //房间ID
                        intent.putExtra("name", LoochaCookie.getLoginUser().name);  //用户名称
                        intent.putExtra("avatar", LoochaCookie.getLoginUser().avatar); //用户头像
                        intent.putExtra("userId", LoochaCookie.getLoginUser().getId());  //用户ID
                        intent.putExtra("cover_path", room.getCoverPath());  //封面图片
                        intent.putExtra("rtmp_url", room.url);       //流媒体地址
                        intent.putExtra("cacheContent", room);       //房间信息
                    } else if (state == 1 || state == 8) {  //进入普通直播间
                        // Without the native player the intent stays null and the default error
                        // toast is shown.
                        if (IjkMediaPlayer.checkIsLoaded()){
                            intent = new Intent(getContext(), ActCampusLiveLooker.class);  //进入普通直播界面
                            intent.putExtra("room_id", String.valueOf(room.id));  //房间ID
                            intent.putExtra("cover_path", room.getCoverPath());   //封面地址
                            intent.putExtra("cacheContent", room);      //房间信息
                        }
                    }else if(state == 4){
                        // State 4 needs a history url; an empty one switches the toast to the
                        // history-url error.
                        if (TextUtils.isEmpty(room.historyUrl)){
                            errorMessage = getContext().getString(com.teltano.loochadroid.college.R.string.str_err_live_history_url);
                        }
                        else if (IjkMediaPlayer.checkIsLoaded()) {
                            intent = new Intent(getContext(), ActCampusLiveReplayVideo.class); //回放直播
                            intent.putExtra("room_id", String.valueOf(room.id));  //房间ID
                            intent.putExtra("cover_path", room.getCoverPath());   //封面地址
                            intent.putExtra("cacheContent", room);  //房间信息
                        }
                    }
                    else if (state == 2) {
                        intent = new Intent(getContext(), ActCampusLivePlayOrder.class); //预定直播间
                        intent.putExtra("room_id", String.valueOf(room.id));
                        intent.putExtra("cover_path", room.getCoverPath());
                        intent.putExtra("cacheContent", room);
                    }
                    // Example: state 8 with the player loaded builds a viewer intent, so jumped is
                    // set and openMainActivity is skipped. State 8 without the player shows the
                    // unknown-error toast instead.
                    if(intent != null){
                        // Forwarded only when the extra existed, so the next screen gets the same
                        // jump reference.
                        if(jumpRef != null){
                            intent.putExtra("jump_ref", jumpRef);
                        }
                        jumped = true;
                        CampusActivityManager.launchIntent(getContext(), intent);
                    }else{
                        ApplicationUtil.showToast(errorMessage);
                    }
                }
            } else if (TextUtils.equals(data.getStatusCode(), "93021")) {
                //预约直播间被取消
                ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.college.R.string.str_live_order_cancel_title));
            } else if (TextUtils.equals(data.getStatusCode(), "93020")) {
                //直播结束
                ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.college.R.string.str_live_finish));
            } else if (TextUtils.equals(data.getStatusCode(), "93019")) {
                //直播人离开房间
                ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.college.R.string.str_liver_leave));
            }  else  if(TextUtils.equals(data.getStatusCode(),"93018")){
                //房间火爆
                ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.college.R.string.str_live_room_hot));
            } else  if(TextUtils.equals(data.getStatusCode(), String.valueOf(6))||TextUtils.equals(data.getStatusCode(),String.valueOf(93015))){
                //房间不存在
                ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.college.R.string.live_room_not_exist));
            }
        }
        // Runs for every outcome and passes the field, which only the success branch sets.
        CampusSettings.startLiveRoom(room);
        // The entry activity always closes, whether or not a screen was launched.
        getContext().finish();  //关闭当前活动
        if(!jumped){
            openMainActivity();  //打开主页面
        }
    }

    /**
     * 打开主页面
     */
    private void openMainActivity(){
        // The main screen is launched only when jump_ref converts to 1; any other value launches
        // nothing.
        int jumpType = ConvertUtil.stringToInt(jumpRef);
        if(jumpType == 1){
            Intent intent = new Intent(getContext(), ActNewMain.class);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }
}
