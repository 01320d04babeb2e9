/*
 * Lists live rooms for one user page by page and starts room actions for them. initUIData picks
 * the user from the intent or falls back to the logged-in user. The ListDataPresenter base calls
 * doNetDataLoadingTask to fetch a page and onNetDataLoadFinished with the result. Those two
 * methods share pageIndex and allLoaded, which hold the server's paging state between loads.
 * startLive runs RoomActionLoader under a per-room loader id, and onRoomActionDone reports the
 * outcome.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.model.server.VideoRoomObj;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveAnchorPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomListView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveRoomListPresenterImpl extends ListDataPresenter<LiveRoomListView> implements LiveAnchorPresenter<LiveRoomListView> {

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent!= null){
            userId = intent.getStringExtra("userId");
        }
        // An intent without "userId" shows the logged-in user's own rooms, so isCurrentUser is
        // then true.
        if(TextUtils.isEmpty(userId)){
            userId = LoochaCookie.getLoochaUserId();
        }
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // A first-page request from the base, or a negative stored index, restarts paging at "0"
        // and clears allLoaded, so a refresh requests again after the list was fully loaded.
        if(TextUtils.equals(getPageIndex(),"0") || ConvertUtil.stringToInt(pageIndex) < 0) {
            pageIndex = "0";
            allLoaded = "false";
        }
        // After the server reports "true", every later load of a further page returns null
        // without a request; a first-page load resets allLoaded above.
        if(TextUtils.equals(allLoaded,"true")){
            return null;
        }else{
            LiveRoomApi liveRoomApi = ProcessorFactory.getProcessor(LiveRoomApi.class);
            return liveRoomApi.getVideoRoomObj(userId,pageIndex);
        }
    }
    /**
     * Holds the index the server returned last, sent with the next request.
     */
    String pageIndex ="0";
    String allLoaded = "false";
    String userId;
    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        // The base runs first; the rest only acts on status "0" with a non-null entity, and other
        // results change no paging state.
        super.onNetDataLoadFinished(result);
        if(TextUtils.equals(result.getStatusCode(), "0")){
            VideoRoomObj list =  (VideoRoomObj)result.getEntity();
            if(list != null) {
                // The server's index and "all" flag replace the local paging state before the next
                // load.
                pageIndex = list.getIndex();
                allLoaded = list.getAll();
                if(list.list != null){
                    //历史直播剔除历史回放为空的数据
                    Iterator<VideoRoom> iterator = list.list.iterator();
                    while(iterator.hasNext()){
                        VideoRoom room  = iterator.next();
                        // Example: state 4 with historyUrl "" is removed; state 4 with a URL is
                        // kept, as is any other state whatever its URL.
                        if(room.state== 4 && TextUtils.isEmpty(room.historyUrl)){
                            iterator.remove();
                        }
                    }
                    // The base's page index "0" passes false to showRooms; any later page passes
                    // true.
                    if (TextUtils.equals(getPageIndex(), "0")) {
                        getView().showRooms(list.list, false);
                    } else {
                        getView().showRooms(list.list, true);
                    }
                }else{
                    // A missing room list still calls showRooms, with an empty list and true.
                    List<VideoRoom> tempRooms =new ArrayList<VideoRoom>();
                    getView().showRooms(tempRooms, true);
                }
            }
        }
    }

    @Override
    public void openRoom(VideoRoom room){
        Intent intent = new Intent(getContext(), ActCampusLivePre.class);
        intent.putExtra("room_id",String.valueOf(room.id));
        CampusActivityManager.launchIntent(getContext(),intent);
    }

    @Override
    public boolean isCurrentUser() {
        return TextUtils.equals(userId,LoochaCookie.getLoochaUserId());
    }

    @Override
    public void startLive(VideoRoom room) {
        // The dialog stays up until onRoomActionDone dismisses it.
        showInteractingProgressDialog(R.string.str_process_now);
        Bundle bundle = new Bundle();
        bundle.putString("room_id",String.valueOf(room.id));
        // Adding the room id to the base id gives each room its own loader. Example: room 12 uses
        // id_manage_live_start + 12, so actions on different rooms do not replace each other.
        restartLoader(R.id.id_manage_live_start+ConvertUtil.stringToInt(String.valueOf(room.id)),bundle,new RoomActionLoader(getContext(),this));
    }

    /**
     * Runs the room request in the background and keeps the room id for the finish callback.
     */
    static class RoomActionLoader extends HTTPDataLoader<Void, LiveRoomListPresenterImpl>{
        public RoomActionLoader(Context context, LiveRoomListPresenterImpl callBack) {
            super(context, callBack);
        }
        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return doRoomAction();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            getPresenter().onRoomActionDone(loader,data,roomId);
        }
        String roomId;
        public Void doRoomAction() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            roomId = bundle.getString("room_id");
            LiveRoomApi liveRoomApi = ProcessorFactory.getProcessor(LiveRoomApi.class);
            // The request this loader sends is leaveRoom for the bundled room id.
            liveRoomApi.leaveRoom(roomId);
            return null;
        }
    }


    private void  onRoomActionDone(Loader<EntityWrapper<Void>> loader, final EntityWrapper<Void> result,String roomId ){
        // Destroys the per-room loader so the same room can be acted on again, then closes the
        // dialog opened by startLive.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if(TextUtils.equals(result.getStatusCode(),"0")){
            // Status "0" with a room id passes that id, parsed to a long, to showRoomCount before
            // the success toast; any other status shows the failure toast.
            if(!TextUtils.isEmpty(roomId))
                getView().showRoomCount(ConvertUtil.stringToLong(roomId));
            // The college R is named in full because this file imports a different R class.
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_operate_success, Toast.LENGTH_SHORT);
        } else{
            ToastHelper.showToast(getContext(), com.teltano.loochadroid.college.R.string.str_operate_fail, Toast.LENGTH_SHORT);
        }
    }

}
