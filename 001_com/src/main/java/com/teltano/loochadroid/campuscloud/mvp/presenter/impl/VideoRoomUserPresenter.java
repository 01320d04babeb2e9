/*
 * Lists the users currently in a video room page by page and lets the viewer open a user's profile
 * or change whether that user may post. doNetDataLoadingTask fetches a page using roomId, keyword
 * and the page index. With no keyword, onNetDataLoadFinished drops the entry for userId and merges
 * the page with the local roomUsers list. With a keyword, results are shown exactly as returned.
 * setUserState asks for confirmation and then starts SilenceUserLoader. When that loader succeeds,
 * onSilenceFinished updates the user's status in the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.mvp.view.VideoRoomUserView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.model.server.VideoRoomRealTimeUser;
import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class VideoRoomUserPresenter extends ListDataPresenter<VideoRoomUserView> implements com.teltano.loochadroid.campuscloud.mvp.presenter.VideoRoomUserPresenter<VideoRoomUserView> {
    VideoRoom room;
    /**
     * Comes from the "room_id" extra, and kickUser overwrites it with its argument; every later
     * load and silence request uses it.
     */
    String roomId;
    /**
     * Taken from the "userId" extra, or from the room's owner when that extra is empty. Entries
     * with this id are hidden from the unfiltered list and cannot be silenced.
     */
    String userId;

    String keyword;
    VideoRoomRealTimeUser realTimeUser;
    List<VideoRoomUser> roomUsers;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            roomId = intent.getStringExtra("room_id");
            userId = intent.getStringExtra("userId");
            room = (VideoRoom) intent.getSerializableExtra("cacheContent");
            if (TextUtils.isEmpty(userId) && room != null) {
                userId = room.user.getId();
            }
        }
        // Both lists start empty, so the merge loops and later reads run without null checks.
        realTimeUser = new VideoRoomRealTimeUser();
        realTimeUser.list = new ArrayList<>();
        roomUsers = new ArrayList<>();
    }

    @Override
    public void removeUser(String keyword) {
        // The stored keyword is used by the next load. A non-empty value switches result handling
        // to unfiltered search results.
        this.keyword = keyword;
    }

    @Override
    public void kickUser(String nickName) {
        this.roomId = nickName;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // With no room id, nothing is fetched and the load returns null.
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }
        return ProcessorFactory.getProcessor(LiveRoomApi.class).getRealTimeUser(roomId, keyword, getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        // Only status "0" changes the view; any other status leaves the list as it was.
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            if (TextUtils.isEmpty(keyword)) {
                VideoRoomRealTimeUser videoRoomRealTimeUser = (VideoRoomRealTimeUser) data.getEntity();
                if (videoRoomRealTimeUser != null && videoRoomRealTimeUser.getList() != null) {
                    List<VideoRoomUser> list = new ArrayList<VideoRoomUser>();
                    for (VideoRoomUser videoRoomUser : videoRoomRealTimeUser.list) {
                        // Drops the entry whose user id equals userId, so that user never appears
                        // in the unfiltered list.
                        if (!TextUtils.equals(videoRoomUser.user.id, userId))
                            list.add(videoRoomUser);
                    }
                    // The page index is compared as the string "0" to tell a first-page refresh
                    // from loading more.
                    if (TextUtils.equals(getPageIndex(), "0")) {
                        //如果在刷新列表是，前台轮询中进房间的用户未在刷新中，需要显示该用户
                        addMissingUsers(list);
                    } else {
                        //如果加载更多时，后台离线的用户还在的话，需要移除显示
                        removeRoomUsers(list);
                    }
                    // The second argument is true for pages after the first, which tells the view
                    // to append rather than replace.
                    getView().showVideoRoomUsers(list, !TextUtils.equals(getPageIndex(), "0"));
                }
            } else {
                VideoRoomRealTimeUser videoRoomRealTimeUser = (VideoRoomRealTimeUser) data.getEntity();
                if (videoRoomRealTimeUser != null && videoRoomRealTimeUser.getList() != null) {
                    getView().showVideoRoomUsers(videoRoomRealTimeUser.getList(), !TextUtils.equals(getPageIndex(), "0"));
                }
            }
        }
    }

    /**
     * Every roomUsers entry whose id is not in the list is inserted at the front. For example,
     * roomUsers [A, B] and list [B, C] give [A, B, C].
     */
    private void addMissingUsers(List<VideoRoomUser> list) {
        boolean exist;
        for (VideoRoomUser roomUser : roomUsers) {
            exist = false;
            for (VideoRoomUser videoRoomUser : list) {
                if (TextUtils.equals(roomUser.user.id, videoRoomUser.user.id)) {
                    exist = true;
                }
            }
            if (!exist) {
                list.add(0, roomUser);
            }
        }
    }

    /**
     * List entries whose id matches a roomUsers entry are removed. For example, list [A, B, C]
     * with roomUsers [B] gives [A, C].
     */
    private void removeRoomUsers(List<VideoRoomUser> list) {
        for (VideoRoomUser roomUser : roomUsers) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).user.id, roomUser.user.id)) {
                    list.remove(i);
                }
            }
        }
    }

    @Override
    public void addUser(VideoRoomUser user) {
        // Tapping your own entry while logged in opens function page 5. Any other entry opens a
        // simple profile built from the user's id, name and avatar.
        if (LoochaCookie.isLoggedIn() && TextUtils.equals(LoochaCookie.getLoochaUserId(), user.user.id)) {
            LoochaNavigation.openFunctionPage(getContext(), 5);
        } else {
            Intent intent = new Intent(getContext(), ActSimpleProfile.class);
            intent.putExtra("cache_user", new CacheUser(user.user.id, user.user.name, user.user.avatar));
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void setUserState(String otherId, final int state, final boolean isAdmin) {
        // No dialog is shown for the current user or for the room's owner.
        if (TextUtils.equals(LoochaCookie.getLoochaUserId(), otherId) || TextUtils.equals(userId, otherId)) {
            return;
        }

        int resId;
        // State 1 asks to disallow posting; any other value asks to allow it.
        if (state == 1) {
            resId = R.string.sure_to_disallow_user_to_post;
        } else {
            resId = R.string.sure_to_allow_user_to_post;
        }

        new CustomDialog.Builder(getContext()).setTextContentRes(resId)
                .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bundle args = new Bundle();
                        args.putString("other_id", otherId);
                        // The state is sent as a string, and onSilenceFinished compares it with
                        // "1". The end time is always 0.
                        args.putString("state", String.valueOf(state));
                        args.putString("chat_room_info", roomId);
                        args.putLong("end_time", 0);
                        args.putBoolean("is_admin", isAdmin);
                        restartLoader(R.id.id_live_silence, args, new SilenceUserLoader(getContext(), VideoRoomUserPresenter.this));
                    }
                }).setNegativeButtonRes(R.string.cancel, null).build().show();
    }

    @Override
    public void refreshData() {
        // The view's list is cleared before the base class reloads from the first page.
        getView().showVideoRoomUsers(null, false);
        super.refreshData();
    }

    private void onSilenceFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, String otherId, String targetState) {
        destroyLoader(loader.getId());
        // A target state of "1" marks the user as silenced (1); anything else marks them as not
        // silenced (0).
        int silenced = TextUtils.equals(targetState, "1") ? 1 : 0;
        getView().setRoomStatus(otherId, silenced);
    }

    static class SilenceUserLoader extends HTTPDataLoader<Void, IPresenter> {

        public SilenceUserLoader(Context context, VideoRoomUserPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return silenceUser();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            // data is used without a null check. Status "0" updates the view and destroys the
            // loader. The other listed codes show a toast but leave the loader in place, and any
            // other code does nothing.
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                ((VideoRoomUserPresenter) getPresenter()).onSilenceFinished(loader, data, getBundleArgs().getString("other_id"), getBundleArgs().getString("state"));
            } else if (TextUtils.equals(data.getStatusCode(), "93006")) {
                ToastHelper.showToast(getContext(), R.string.str_live_error_noability, Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getStatusCode(), "93010")) {
                ToastHelper.showToast(getContext(), R.string.user_not_exist_or_deleted, Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getStatusCode(), "1")) {
                ToastHelper.showToast(getContext(), R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(data.getStatusCode(), "6")) {
                ToastHelper.showToast(getContext(), R.string.str_store_operation_fail, Toast.LENGTH_SHORT);
            }
        }

        public Void silenceUser() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String otherId = args.getString("other_id");
            String state = args.getString("state");
            String chatRoomInfo = args.getString("chat_room_info");
            long endTime = args.getLong("end_time");
            boolean isAdmin = args.getBoolean("is_admin");
            // The isAdmin flag picks between reportGift and sendGift on LiveRoomApi; both get the
            // same room, user, end time and state.
            if (isAdmin) {
                ProcessorFactory.getProcessor(LiveRoomApi.class).reportGift(chatRoomInfo, otherId, endTime, state);
            } else {
                ProcessorFactory.getProcessor(LiveRoomApi.class).sendGift(chatRoomInfo, otherId, endTime, state);
            }
            return null;
        }
    }
}
