/*
 * Shows a chat room passed in by the launching intent and lets the user join it. initUIData reads
 * the ChatRoomInfo extra, keeps it and its QR code, and shows it. selectIndex on R.id.id_add
 * starts ChatRoomJoinLoader with the owner id and QR code. The loader's result returns to
 * handleJoinResult, which opens the room screen or shows a toast for the status code. chatRoomInfo
 * and qrCode are set only in initUIData and read by every later step, so initUIData must run
 * first.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IndexPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomInfoView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class ChatRoomJoinPresenter extends BasePresenter2<ChatRoomInfoView> implements IndexPresenter<ChatRoomInfoView> {
    String qrCode;

    ChatRoomInfo chatRoomInfo;

    @Override
    public void initUIData() {
        // The intent must carry a ChatRoomInfo under "chat_room_info"; getSerializableExtra
        // returns null when it is absent, and the next line then throws on chatRoomInfo.qrCode.
        chatRoomInfo = (ChatRoomInfo) getContext().getIntent().getSerializableExtra("chat_room_info");
        qrCode = chatRoomInfo.qrCode;
        // The observer makes onContentChange re-show the stored room info when chat room data
        // changes.
        registerContentObserver(ProviderUris.chatRoomUri);
        getView().showRoomInfo(chatRoomInfo);
    }

    @Override
    protected void onContentChange(Uri uri) {
        if (uri == ProviderUris.chatRoomUri) {
            // Re-shows the already stored chatRoomInfo; nothing is reloaded from the provider
            // here.
            if (chatRoomInfo != null) {
                getView().showRoomInfo(chatRoomInfo);
            }
        }
    }

    /**
     * Runs the join request in the background, reading "group_Id" and "qrcode" from the bundle
     * given to restartLoader, and forwards the wrapped result to handleJoinResult.
     */
    static class ChatRoomJoinLoader extends HTTPDataLoader {
        public ChatRoomJoinLoader(Context context, ChatRoomJoinPresenter presenter) {
            super(context, presenter);
        }
        /**
         * Returns the Integer from the processor's getChatRoomMemberCount; handleJoinResult looks
         * only at the wrapper's HTTP and status codes, never at this value.
         */
        public Integer joinChatRoom() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle b = getBundleArgs();
            String groupId = b.getString("group_Id");
            String qrcode = b.getString("qrcode");
            return ProcessorFactory.getProcessor(ChatRoomPresenter.class).getChatRoomMemberCount(groupId, qrcode);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return joinChatRoom();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // The result is forwarded only when getPresenter() returns non-null.
            if (getPresenter() != null) {
                ((ChatRoomJoinPresenter) getPresenter()).handleJoinResult(loader, data);
            }
        }
    }

    @Override
    public void selectIndex(int id) {
        switch (id) {
            case R.id.id_add:
                // The dialog stays up until handleJoinResult dismisses it.
                showInteractingProgressDialog("", true);
                Bundle bundle = new Bundle();
                // The room's ownerId is sent as the group id; openChatRoom passes the same ownerId
                // to ActChatRoom as "group_Id".
                bundle.putString("group_Id", chatRoomInfo.ownerId);
                bundle.putString("qrcode", qrCode);
                // Each tap restarts the loader under R.id.load_data with a fresh bundle and a new
                // loader instance.
                this.restartLoader(R.id.load_data, bundle, new ChatRoomJoinLoader(getContext(), this));
                break;
            default:
                break;
        }
    }

    /**
     * The dialog and loader are cleared first, so every outcome removes them. Only HTTP 200 with
     * status "0" opens the room. Statuses "2", "104" and "107" each pick their own toast, and
     * anything else falls to chat_room_add_error. Example: HTTP 500 with status "0" matches none
     * of the specific cases and shows chat_room_add_error.
     */
    public void handleJoinResult(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data.getHttpCode() == 200 && TextUtils.equals(data.getStatusCode(), "0")) {
            openChatRoom();
        } else if (TextUtils.equals(data.getStatusCode(), "2")) {
            ToastHelper.showToast(getContext(), R.string.chat_room_not_exist, Toast.LENGTH_SHORT);
        } else if (TextUtils.equals(data.getStatusCode(), "104")) {
            ToastHelper.showToast(getContext(), R.string.chat_room_is_member, Toast.LENGTH_SHORT);
        }else if (TextUtils.equals(data.getStatusCode(), String.valueOf(107))) {
            ToastHelper.showToast(getContext(), R.string.chat_room_member_full, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.showToast(getContext(), R.string.chat_room_add_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Launches ActChatRoom with the owner id and room name, then finishes the current activity so
     * it leaves the back stack.
     */
    public void openChatRoom() {
        Intent intent = new Intent(getContext(), ActChatRoom.class);
        intent.putExtra("group_Id", String.valueOf(chatRoomInfo.ownerId));
        // String.valueOf turns a null name into the text "null" instead of throwing.
        intent.putExtra("group_name", String.valueOf(chatRoomInfo.name));
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }
}
