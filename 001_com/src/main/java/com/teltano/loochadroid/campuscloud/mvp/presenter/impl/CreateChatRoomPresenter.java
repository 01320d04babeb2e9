/*
 * Creates a chat room from the members selected in a view, then either hands the new room id back
 * to the view or opens the room. initUIData reads the group id and two flags from the launching
 * intent. setMode either opens the list of the user's chat rooms or, for the count action, shows a
 * progress dialog and starts CreateChatRoomLoader with the selected names and a comma-joined
 * display name. The loader's result reaches onGroupCreated, which closes the dialog, destroys the
 * loader and acts on the response codes.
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
import com.teltano.loochadroid.campuscloud.mvp.presenter.TitledPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomMembersView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建聊天室的时候P
 */
public class CreateChatRoomPresenter extends SearchPresenter<ChatRoomMembersView> implements TitledPresenter<ChatRoomMembersView> {

    private String groupId;
    /**
     * Set from the from_personal_chat extra. In onGroupCreated it decides whether the new room id
     * goes to the view or a room screen is opened.
     */
    private boolean fromPersonalChat;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("group_Id");
            if (intent.hasExtra("hide_my_chat_room")) {
                // Member loading is turned off when the hide_my_chat_room extra is present or the
                // group id is non-empty; both may apply.
                getView().setMemberLoading(false);
            }
            fromPersonalChat = intent.getBooleanExtra("from_personal_chat", false);
        }
        if (!TextUtils.isEmpty(groupId)) {
            getView().setMemberLoading(false);
        }
    }

    @Override
    public String title() {
        // The title is the raw group id, which is null when the intent lacks that extra.
        return groupId;
    }

    @Override
    public void setMode(int actionID) {
        switch (actionID) {

            case R.id.id_my_chat_room_list:
                Intent intent = new Intent(getContext(), ActMyChatRoomList.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;

            case R.id.id_count:
                showInteractingProgressDialog("", true);
                Bundle bundle = new Bundle();
                // The selected names are sent to the server as the member list, under the key
                // "id".
                bundle.putStringArrayList("id", getView().getSelectedNames());
                bundle.putString("name", getMemberNames());
                // The loader is restarted under R.id.load_data, and onGroupCreated destroys it
                // after the response.
                restartLoader(R.id.load_data, bundle, new CreateChatRoomLoader(getContext(), this));
                break;
        }
    }

    public String getMemberNames() {
        List<String> names = new ArrayList<String>();
        for (CacheChatRoomMember member : getView().getMembers()) {
            names.add(member.getDisplayName());
        }
        // Joins display names with commas: members shown as A and B give "A,B", and no members
        // give an empty string.
        return TextUtils.join(",", names);
    }

    public void onGroupCreated(Loader<EntityWrapper<Group>> loader, EntityWrapper<Group> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // Success needs both HTTP 200 and status code "0". A success without an entity still shows
        // the error toast.
        if (data.getHttpCode() == 200 && "0".equals(data.getStatusCode())) {
            Group group = data.getEntity();
            if (group != null) {
                if (fromPersonalChat) {
                    getView().setRoomId(group.id);
                } else {
                    Intent intent = new Intent(getContext(), ActChatRoom.class);
                    intent.putExtra("group_Id", group.id);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    // After launching the room screen, the view's member list is refreshed.
                    getView().refreshMembers();
                }
            } else {
                Toast.makeText(getContext(), R.string.create_chat_room_error, Toast.LENGTH_SHORT).show();
            }
        } else if (data.getHttpCode() != -1) {
            Toast.makeText(getContext(), R.string.create_chat_room_error, Toast.LENGTH_SHORT).show();
        }
    }

    static class CreateChatRoomLoader extends HTTPDataLoader {

        public CreateChatRoomLoader(Context context, CreateChatRoomPresenter presenter) {
            super(context, presenter);
        }

        public Group createGroup() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            ArrayList<String> members = bundle.getStringArrayList("id");
            String name = bundle.getString("name");
            // The member list and the joined name go unchanged to the processor's
            // fetchChatRoomGroup.
            return ProcessorFactory.getProcessor(ChatRoomPresenter.class).fetchChatRoomGroup(members, name);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return createGroup();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The base class handles the result first. The presenter is notified only if it is
            // still attached.
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                ((CreateChatRoomPresenter) getPresenter()).onGroupCreated(loader, data);
            }
        }
    }
}
