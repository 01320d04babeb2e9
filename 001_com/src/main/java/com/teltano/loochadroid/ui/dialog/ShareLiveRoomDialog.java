/*
 * Shares a live room. On init it fetches the room's share info in the background and fills the
 * inherited share url, title, description and image from it. Sharing to friends opens a friend
 * picker capped at ten and posts the picked ids to the room's share endpoint. Both network calls
 * run in LoochaAsyncTask subclasses whose onPostExecute updates the dialog. notifyEnabled decides
 * whether the inherited listener hears the outcome of a friend share, and the optional finish
 * listener fires once the info fetch returns, whether or not it succeeded.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.appui.ActShareDialog;
import com.teltano.loochadroid.campuscloud.model.ShareUsers;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.share.OnFinishListener;
import com.teltano.share.ShareCallback;

import java.net.ConnectException;
import java.util.List;

public class ShareLiveRoomDialog extends ShareDialogNew {


    public ShareLiveRoomDialog(Context context) {
        super(context);
    }

    /**
     * roomId addresses the share request and roomKey the info fetch; with the plain constructor
     * both stay null, so no info is fetched.
     */
    public ShareLiveRoomDialog(Context context, String roomId, String roomKey, int defaultShareType) {
        super(context, defaultShareType);
        this.roomId = roomId;
        this.roomKey = roomKey;
    }

    String roomId;
    String roomKey;
    boolean notifyEnabled = true;
    @Override
    public void initShareItems() {
        // Without a room key no fetch starts, so the share fields and the finish listener are left
        // untouched.
        if (!TextUtils.isEmpty(roomKey)) {
            new FetchShareInfoTask().execute(2, roomKey);
        }
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    @Override
    public void sendToFriends(List<CacheFriend> friends) {
        // Every selected friend id is added as a receiver of a share with type 1.
        ShareUsers su=new ShareUsers();
        su.type= 1;
        for(CacheFriend cf:friends){
            su.receivers.add(Long.valueOf(cf.getFriend_id()));
        }
        // When notifications are off, the task is built without a callback and only the toast
        // reports the result.
        if(notifyEnabled){
            new CreateShareTask(roomId, su, listener).execute(2);
        }else{
            new CreateShareTask(roomId, su).execute(2);
        }

    }

    class CreateShareTask extends AsyncTasks.LoochaAsyncTask<Void, Void, String> {

        String roomId;
        ShareUsers shareUsers;
        ShareCallback resultListener;

        @Override
        protected String doInBackground(Void... datas) {
            return createShare(datas);
        }

        @Override
        protected void onPostExecute(String resultCode) {
            onShareCreated(resultCode);
        }

        public CreateShareTask(String roomId, ShareUsers shareUsers){
            this.roomId = roomId;
            this.shareUsers = shareUsers;
            resultListener = null;
        }
        public CreateShareTask(String roomId, ShareUsers shareUsers, ShareCallback listener){
            this.roomId = roomId;
            this.shareUsers = shareUsers;
            resultListener = listener;
        }

        /**
         * Every failure becomes a result string instead of an exception: a connection failure
         * gives "-1", an HTTP status failure gives its status code, and other HTTP failures give
         * their numeric code. onShareCreated therefore only ever sees codes.
         */
        protected String createShare(Void... datas) {
            try {
                String resultCode =
                        ProcessorFactory.getProcessor(LiveRoomApi.class)
                                .shareRoom(roomId,shareUsers);
                return resultCode;
            } catch(ConnectException e){
                e.printStackTrace();
                return "-1";
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                return e.getStatusCode();
            } catch (HttpException e) {
                e.printStackTrace();
                return String.valueOf((e.getCode()));
            }
        }

        protected void onShareCreated(String resultCode) {
            // Only the exact string "0" counts as success; null or any other code, including "-1"
            // from a lost connection, shows the failure toast.
            if ( TextUtils.equals("0",resultCode) ){
                ToastHelper.showToastWithDuration(
                        LoochaApplication.getInstance(),
                        R.string.create_share_message_successful,
                        Toast.LENGTH_SHORT, 1);
            }
            else{
                ToastHelper.showToastWithDuration(
                        LoochaApplication.getInstance(),
                        R.string.share_fail,
                        Toast.LENGTH_SHORT,
                        1);
            }
            // The callback gets 0 on success and -1 otherwise, always tagged "friends".
            if ( resultListener != null ){
                if (TextUtils.equals("0",resultCode))
                    resultListener.onShareResult("friends", 0);
                else
                    resultListener.onShareResult("friends", -1);
            }
        }

    }

    @Override
    public void shareToFriends(String message) {
        closeOnFinish = false;
        // The picker is created once and reused on later calls, together with its dismiss
        // listener.
        if (friendsDialog == null) {
            friendsDialog = new FriendsSelectDialog(context);
            friendsDialog.setChoiceLimit(10);
            friendsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal is the only way out of the picker. A non-empty selection goes on
                    // to onFriendsSelected, while an empty or null one reports -1 with an empty
                    // channel name, but only when notifications are enabled.
                    if (friendsDialog != null) {
                        List<CacheFriend> selectedFriends = friendsDialog.getSelectedFriends();
                        if (selectedFriends != null && !selectedFriends.isEmpty()) {
                            onFriendsSelected(selectedFriends);
                        }
                        else {
                            if ( notifyEnabled&&listener != null) {
                                listener.onShareResult("",-1);
                            }
                        }
                    }
                    // When ActShareDialog hosts the dialog, that activity is finished on every
                    // dismissal, whether or not friends were picked.
                    if (context instanceof ActShareDialog) {
                        ((ActShareDialog) context).finish();
                    }
                }
            });
        }
        friendsDialog.show();
    }

    /**
     * This must be set before the info fetch completes, since the listener is only read in
     * showShareInfo.
     */
    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    private OnFinishListener finishListener;

    private class FetchShareInfoTask extends AsyncTasks.LoochaAsyncTask<String, Void, ShareInfo> {

        @Override
        protected ShareInfo doInBackground(String... datas) {
            return fetchShareInfo(datas);
        }

        @Override
        protected void onPostExecute(ShareInfo shareInfo) {
            showShareInfo(shareInfo);
        }

        /**
         * Returns null on a status, HTTP or connection failure, so the caller treats every failure
         * like an empty answer.
         */
        protected ShareInfo fetchShareInfo(String... datas) {
            String key = datas[0];
            try {
                return ProcessorFactory.getProcessor(LiveRoomApi.class).getShareInfo(key);
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (ConnectException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showShareInfo(ShareInfo shareInfo) {
            super.onPostExecute(shareInfo);
            // The share fields are filled only on success, with setUrlReady(true) applied first;
            // on failure they keep whatever values they already had.
            if (shareInfo != null) {
                setUrlReady(true);
                setShareUrl(shareInfo.link);
                setShareData("", shareInfo.title, shareInfo.desc);
                setImageUrl(shareInfo.image);
                if (!TextUtils.isEmpty(shareUrl)) {
                }
            }
            // The finish listener runs after both success and failure.
            if (finishListener != null) {
                finishListener.onFinish();
            }

        }
    }

}
