/*
 * Drives chat room creation. initUIData reads the optional group id and an origin flag from the
 * launching intent. A click on the create menu item bundles the selected member ids and their
 * joined display names and starts ChatRoomCreateLoader with them. The loader reads that bundle on
 * its worker call, asks the ChatRoomPresenter processor to create the group, and passes the
 * wrapped result to onCreated. onCreated closes the progress dialog and destroys the loader, then
 * either returns the new group id to the view or opens the chat room and closes this screen;
 * failures show a toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActMyChatRoomList;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ChatRoomCreatePresenterApi;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomCreateView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ChatRoomCreatePresenter extends BasePresenter2<ChatRoomCreateView> implements
        ChatRoomCreatePresenterApi<ChatRoomCreateView> {
    /**
     * Read from the "group_Id" extra; when it is non-empty the my-chat-room entry is hidden.
     */
    private String groupId;
    /**
     * When true, the new group's id goes back to the view instead of opening the chat room.
     */
    private boolean fromPersonalChat;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent data = getContext().getIntent();
        if (data != null) {
            groupId = data.getStringExtra("group_Id");
            // Only the presence of this extra matters, not its value.
            if (data.hasExtra("hide_my_chat_room")) {
                getView().setMyChatRoomEntryVisible(false);
            }
            fromPersonalChat = data.getBooleanExtra("from_personal_chat", false);
        }
        // This check sits outside the intent block; with a null intent groupId is null and the
        // entry is left as it was.
        if (!TextUtils.isEmpty(groupId)) {
            getView().setMyChatRoomEntryVisible(false);
        }
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void onMenuClick(int action) {
        switch (action) {
            case R.id.id_count:
                // The dialog opened here is dismissed in onCreated once the loader delivers its
                // result.
                showInteractingProgressDialog("", true);
                Bundle bundle = new Bundle();
                // The keys "id" and "name" must match the ones ChatRoomCreateLoader.createChatRoom
                // reads.
                bundle.putStringArrayList("id", getView().getSelectedIds());
                String name = joinMemberNames();
                bundle.putString("name", name);
                // The loader is given this presenter so that its result can be routed back to
                // onCreated.
                restartLoader(R.id.load_data, bundle, new ChatRoomCreateLoader(getContext(), this));
                break;
            case R.id.id_my_chat_room_list:
                Intent intent = new Intent(getContext(), ActMyChatRoomList.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
        }
    }

    /** 返回群成员名字列表，以","分割 */
    public String joinMemberNames() {
        // Names keep the selection order, e.g. members "A" and "B" give "A,B"; an empty selection
        // gives an empty string.
        List<String> names = new ArrayList<String>();
        List<CacheChatRoomMember> members = getView().getSelectedMembers();
        for (CacheChatRoomMember member : members) {
            names.add(member.getDisplayName());
        }
        return TextUtils.join(",", names);
    }

    public void onCreated(Loader<EntityWrapper<Group>> loader, EntityWrapper<Group> wrapper) {
        // The dialog is dismissed and the loader destroyed before the result is checked, so both
        // happen on success and on failure.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Success needs HTTP 200 together with status code "0"; an HTTP code of -1 gets no toast,
        // and any other failure shows the error toast.
        if (wrapper.getHttpCode() == 200 && "0".equals(wrapper.getStatusCode())) {
            Group group = wrapper.getEntity();
            if (group != null) {
                if (fromPersonalChat) {
                    // The caller gets only the id; this screen is not closed on this path.
                    getView().returnChatRoomId(group.id);
                } else {
                    final Intent intent = new Intent(getContext(), ActChatRoom.class);
                    intent.putExtra("group_Id", group.id);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    getView().close();
                }
            } else {
                Toast.makeText(getContext(), R.string.create_chat_room_error, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (wrapper.getHttpCode() != -1) {
            Toast.makeText(getContext(), R.string.create_chat_room_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * A static nested class, so it reaches the presenter only through the base loader, never
     * through an implicit outer reference.
     */
    static class ChatRoomCreateLoader extends HTTPDataLoader {
        public ChatRoomCreateLoader(Context context, ChatRoomCreatePresenter presenter) {
            super(context, presenter);
        }

        public Group createChatRoom() throws ConnectException, HttpException,
                HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            ArrayList<String> ids = bundle.getStringArrayList("id");
            String name = bundle.getString("name");
            // Runs when doHTTPDataLoadingTask is called; exceptions from the processor pass up to
            // the base loader.
            return ProcessorFactory.getProcessor(ChatRoomPresenter.class).fetchChatRoomGroup(ids, name);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException,
                HttpRequestStatusException {
            return this.createChatRoom();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // Base handling runs first, and the presenter callback is skipped when getPresenter
            // returns null.
            super.onLoadFinished(loader, wrapper);
            if (getPresenter() != null) {
                ((ChatRoomCreatePresenter) getPresenter()).onCreated(loader, wrapper);
            }
        }
    }
}
