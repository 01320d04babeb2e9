/*
 * Runs the group chat settings screen. It reads the room id and an optional cached room from the
 * launching intent, then fills the view from local provider rows using the nested loaders. Each
 * settings row click leads to another screen, a local setting toggle or a network action. Edited
 * names and picked members come back through onActivityResult and start action loaders, and each
 * loader's onLoadFinished calls a presenter callback that destroys the loader and updates the
 * view. Content observers on the room and member URIs start the queries again when provider data
 * changes, and the shared fields groupId and chatRoom feed every loader bundle.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoomForSearch;
import com.teltano.loochadroid.campuscloud.appui.ActGroupChatRoomQrCode;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomMemberView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActChatRoomNameEdit;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested loaders keep this presenter and call its package-private callbacks when they finish,
 * so those callbacks run after the work that the click handlers started.
 */
public class GroupChatInfoPresenter extends BasePresenter2<ChatRoomMemberView> implements ChatRoomMemberPresenter<ChatRoomMemberView> {

    @Override
    public void initUIData() {
        super.initUIData();
        // Observers are registered before any loader starts, so any later provider change reaches
        // onContentChange and reloads the room or its members.
        registerContentObserver(ProviderUris.chatRoomQueryUri);
        registerContentObserver(ProviderUris.chatRoomMemberUri);
        groupId = getContext().getIntent().getStringExtra("group_Id");
        // The "group" extra may be missing. In that case chatRoom stays null until ChatRoomLoader
        // delivers a room.
        chatRoom = (CacheChatRoom) getContext().getIntent().getSerializableExtra("group");
        // With a cached room, the view is filled at once and only the members are queried. Without
        // one, the room is queried first with the refresh flag set, so onChatRoomLoaded starts the
        // member query afterwards.
        if (null != chatRoom) {
            getView().setRoomInfo(chatRoom);
            Bundle params = new Bundle();
            // ChatRoomLoader's key is used here, but it is the same "group_Id" string as
            // ChatRoomMembersLoader.ARG_CHAT_ROOM_ID, so the members loader finds the room id.
            params.putString(ChatRoomLoader.ARG_CHAT_ROOM_ID, groupId);
            // The owner id is passed so the members loader can place the owner at index 0.
            // chatRoom.manager must be non-null here.
            params.putString(ChatRoomMembersLoader.ARG_CHAT_OWNER_ID, chatRoom.manager.publisher_id);
            restartLoader(R.id.id_query_chat_room_member, params, new ChatRoomMembersLoader(getContext(), GroupChatInfoPresenter.this));
        } else {
            Bundle params = new Bundle();
            params.putString(ChatRoomLoader.ARG_CHAT_ROOM_ID, groupId);
            params.putBoolean(ChatRoomLoader.ARG_CHAT_REFRESH_MEMBERS, true);
            initLoader(R.id.id_query_chat_room, params, new ChatRoomLoader(getContext(), GroupChatInfoPresenter.this));
        }

        // Formats the group_chat_info string with the argument 1 and stores it through
        // searchMember, which also applies the current no-disturb state to the title.
        String finalTitle = getContext().getString(R.string.group_chat_info, 1);
        searchMember(finalTitle);
    }

    @Override
    public void updateMemberRole(int itemId, String value) {
        switch (itemId) {
            case R.id.id_group_chat_qrcode:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_4");
                Intent intent = new Intent(getContext(), ActGroupChatRoomQrCode.class);
                intent.putExtra("cachechatroom", chatRoom);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_group_chat_name:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_3");
                Intent intent1 = new Intent(getContext(), ActChatRoomNameEdit.class);
                // Room names allow up to 40 characters, while the nickname editor below allows 8.
                intent1.putExtra("editLimit", 40);
                intent1.putExtra("from", "chatroom");
                intent1.putExtra("data", value);
                intent1.putExtra("title", getContext().getString(R.string.modify_chatroom_name));
                intent1.putExtra("emptyTip", getContext().getString(R.string.chat_room_name_can_not_empty));
                // Request code 61 is matched in onActivityResult, which sends the rename.
                CampusActivityManager.launchIntentForResult(getContext(), intent1, 61);
                break;
            case R.id.id_group_chat_stick:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_5");
                toggleStick();
                break;
            case R.id.id_group_chat_no_disturb:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_6");
                toggleNoDisturb();
                break;
            case R.id.id_group_chat_my_nickname:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_7");
                Intent nickName = new Intent(getContext(), ActChatRoomNameEdit.class);
                nickName.putExtra("editLimit", 8);
                nickName.putExtra("from", "nickname");
                nickName.putExtra("data", value);
                nickName.putExtra("title", getContext().getString(R.string.modify_nickname));
                nickName.putExtra("emptyTip", getContext().getString(R.string.chat_room_name_can_not_empty));
                // Request code 12 sends the returned text through the MODIFY_NICK_NAME action.
                CampusActivityManager.launchIntentForResult(getContext(), nickName, 12);
                break;
            case R.id.id_group_chat_query_record:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_8");
                Intent searchIntent = new Intent(getContext(), ActChatRoomForSearch.class);
                // Uses chatRoom.getId() when the room is known, otherwise falls back to groupId.
                searchIntent.putExtra("group_Id", null != chatRoom ? String.valueOf(chatRoom.getId()) : groupId);
                searchIntent.putExtra("need_show", true);
                CampusActivityManager.launchIntent(getContext(), searchIntent);
                break;
            case R.id.id_group_chat_clear_record:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_9");
                showClearRecordDialog();
                break;
            case R.id.id_campus_setting_logout:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_9_10");
                // The progress dialog stays up until onQuitResult dismisses it.
                showInteractingProgressDialog(R.string.please_wait);
                Bundle params = new Bundle();
                params.putString(ChatRoomActionLoader.ARG_CHAT_ROOM_ID, groupId);
                // The loader id is the clicked row's id. EXIT_CHATROOM makes the loader route its
                // result to onQuitResult.
                restartLoader(R.id.id_campus_setting_logout, params, new ChatRoomActionLoader(getContext(), GroupChatInfoPresenter.this, ChatRoomActionLoader.EXIT_CHATROOM));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 61) {
                // The new name is kept in a field because the loader callback receives only the
                // response, and onChatRoomNameModified shows this stored value.
                newChatRoomName = data.getStringExtra("name");
                Bundle params = new Bundle();
                params.putString(ChatRoomActionLoader.ARG_NEW_CHAT_ROOM_NAME, newChatRoomName);
                params.putString(ChatRoomActionLoader.ARG_CHAT_ROOM_ID, groupId);
                restartLoader(R.id.id_modify_group_name, params, new ChatRoomActionLoader(getContext(), GroupChatInfoPresenter.this, ChatRoomActionLoader.MODIFY_CHAT_ROOM_NAME));
            } else if (requestCode == 1003) {
                // Request code 1003 comes from addMembers. The picked members arrive as a
                // serialized list under "id" and are handed to InviteMembersLoader under
                // "members".
                ArrayList<CacheChatRoomMember> ids = (ArrayList<CacheChatRoomMember>) data.getSerializableExtra("id");
                Bundle param = new Bundle();
                param.putString("group", groupId);
                param.putSerializable("members", ids);
                restartLoader(R.id.id_invite_more, param, new InviteMembersLoader(getContext(), GroupChatInfoPresenter.this));
            } else if (requestCode == 12) {
                // The nickname is stored so onNicknameModified can show it on success. It is sent
                // under ARG_NEW_CHAT_ROOM_NAME, the same key the room rename uses.
                nickname = data.getStringExtra("name");
                Bundle param = new Bundle();
                param.putString(ChatRoomActionLoader.ARG_NEW_CHAT_ROOM_NAME, nickname);
                param.putString(ChatRoomActionLoader.ARG_CHAT_ROOM_ID, groupId);
                restartLoader(R.id.load_data, param, new ChatRoomActionLoader(getContext(), GroupChatInfoPresenter.this, ChatRoomActionLoader.MODIFY_NICK_NAME));
            }
        }
    }

    /**
     * Flips the stored stick flag for this room and passes the new value to the view's setAdmin.
     */
    private void toggleStick() {
        boolean isStick = CampusSettings.toggleChatRoomStick(groupId);
        getView().setAdmin(isStick);
    }

    /**
     * Flips the stored no-disturb flag and passes its negation to the view's setMuted.
     */
    private void toggleNoDisturb() {
        boolean isNoDisturb = CampusSettings.toggleChatRoomNoDisturb(groupId);
        getView().setMuted(!isNoDisturb);
    }


    /**
     * Called by ChatRoomLoader with the flag from its bundle. The flag is true on the first load
     * without a cached room and false when a room URI change caused the reload. A null room sets
     * chatRoom to null and leaves the view as it was.
     */
    void onChatRoomLoaded(Loader<CacheChatRoom> loader, CacheChatRoom data, boolean refreshMembers) {
        destroyLoader(loader.getId());
        chatRoom = data;
        if (null != chatRoom) {
            getView().setRoomInfo(chatRoom);
            if (refreshMembers) {
                Bundle params = new Bundle();
                params.putString(ChatRoomLoader.ARG_CHAT_ROOM_ID, groupId);
                params.putString(ChatRoomMembersLoader.ARG_CHAT_OWNER_ID, chatRoom.manager.publisher_id);
                restartLoader(R.id.id_query_chat_room_member, params, new ChatRoomMembersLoader(getContext(), GroupChatInfoPresenter.this));
            }
        }
    }

    /**
     * Matches the signed-in user by comparing each member's uId, as a string, with LoochaCookie's
     * user id, and shows the nick of every match. It then passes the whole list to setMembers with
     * false. A null list, which the loader returns when there is no cursor or no rows, changes
     * nothing.
     */
    void onMembersLoaded(Loader<List<CacheChatRoomMember>> loader, List<CacheChatRoomMember> data) {
        destroyLoader(loader.getId());
        if (data != null) {
            for (CacheChatRoomMember cacheChatRoomMember : data) {
                if (TextUtils.equals(String.valueOf(cacheChatRoomMember.getuId()), LoochaCookie.getLoochaUserId())) {
                    getView().showNotice(cacheChatRoomMember.nick);
                }
            }
            getView().setMembers(data, false);
        }
    }

    /**
     * Status "0" means success, and the nickname stored by onActivityResult is then shown. Any
     * other status shows a failure toast.
     */
    public void onNicknameModified(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> response) {
        destroyLoader(loader.getId());
        if ("0".equals(response.getStatusCode())) {
            getView().showNotice(nickname);
        } else {
            ToastHelper.showTextToast(getContext(), getContext().getString(R.string.modify_personal_name_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * On status "0", the view gets the stored name. The cached chatRoom takes the name only when
     * it is non-empty, so the room later passed to the QR screen carries it.
     */
    public void onChatRoomNameModified(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> response) {
        destroyLoader(loader.getId());
        if ("0".equals(response.getStatusCode())) {
            getView().setRoomName(newChatRoomName);
            if (!TextUtils.isEmpty(newChatRoomName)) {
                chatRoom.name = newChatRoomName;
            }
        } else {
            ToastHelper.showTextToast(getContext(), getContext().getString(R.string.modify_chat_room_name_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The status string is parsed to an int. 0 makes the view editable, a positive code shows an
     * error toast, and a value below zero shows nothing. The dialog is dismissed in every case.
     */
    public void onQuitResult(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> response) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        int statusCode = ConvertUtil.stringToInt(response.getStatusCode());
        if (statusCode == 0) {
            getView().setEditable(true);
        } else if (statusCode > 0) {
            ToastHelper.showToast(getContext(), R.string.clear_and_quit_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Success needs both status "0" and an entity that is a CacheChatRoomMember, which
     * ChatRoomActionLoader returns for DELETE_MEMBER. That member is then passed to the view's
     * addMember.
     */
    public void onMemberDeleted(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> response) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if ("0".equals(response.getStatusCode()) && response.getEntity() instanceof CacheChatRoomMember) {
            getView().addMember((CacheChatRoomMember) response.getEntity());
        } else {
            ToastHelper.showTextToast(getContext(), getContext().getString(R.string.delete_chat_room_friend_fail), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void addMembers(List<CacheChatRoomMember> mMembers) {
        if (null != mMembers) {
            ArrayList<String> exists = new ArrayList<String>();
            if (null != mMembers && !mMembers.isEmpty()) {
                for (CacheChatRoomMember cacheChatRoomMember : mMembers) {
                    if (!TextUtils.isEmpty(cacheChatRoomMember.avatar))
                        exists.add(String.valueOf(cacheChatRoomMember.getuId()));
                }
            }
            Intent inviteIntent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
            inviteIntent.putExtra("group_Id", groupId);
            inviteIntent.putExtra("hide_my_chat_room", true);
            inviteIntent.putStringArrayListExtra("exist_friend_ids", exists);
            inviteIntent.putExtra("friend_choice_mode", 100 - exists.size());
            CampusActivityManager.launchIntentForResult(getContext(), inviteIntent, 1003);
        }
    }

    @Override
    public void removeMember(CacheChatRoomMember data) {
        showInteractingProgressDialog(R.string.please_wait);
        Bundle params = new Bundle();
        params.putString(ChatRoomActionLoader.ARG_CHAT_ROOM_ID, groupId);
        params.putSerializable(ChatRoomActionLoader.ARG_CHAT_ROOM_MEMBER_CACHE, data);
        restartLoader(R.id.delete, params, new ChatRoomActionLoader(getContext(), GroupChatInfoPresenter.this, ChatRoomActionLoader.DELETE_MEMBER));
    }

    /**
     * members is the list that InviteMembersLoader read from its bundle. A null response or any
     * status other than "0" shows a toast and leaves the view unchanged. Otherwise the invited
     * members go to setMembers with true.
     */
    void onMembersInvited(Loader<EntityWrapper<RecordIDList>> loader, EntityWrapper<RecordIDList> data, ArrayList<CacheChatRoomMember> members) {
        destroyLoader(loader.getId());
        if (null == data || !TextUtils.equals("0", data.getStatusCode())) {
            ToastHelper.showTextToast(getContext(), getContext().getString(R.string.add_chat_room_friend_fail), Toast.LENGTH_SHORT);
            return;
        }
        getView().setMembers(members, true);
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        if (uri == ProviderUris.chatRoomQueryUri) {
            Bundle params = new Bundle();
            params.putString(ChatRoomLoader.ARG_CHAT_ROOM_ID, groupId);
            // The refresh flag is false, so a room change redraws only the room info. Member
            // changes are handled by the other branch.
            params.putBoolean(ChatRoomLoader.ARG_CHAT_REFRESH_MEMBERS, false);
            initLoader(R.id.id_query_chat_room, params, new ChatRoomLoader(getContext(), GroupChatInfoPresenter.this));
        } else if (uri == ProviderUris.chatRoomMemberUri) {
            // A member reload needs chatRoom for the owner id, so it is skipped until a room is
            // known.
            if (null != chatRoom) {
                Bundle param = new Bundle();
                param.putString(ChatRoomMembersLoader.ARG_CHAT_ROOM_ID, groupId);
                param.putString(ChatRoomMembersLoader.ARG_CHAT_OWNER_ID, chatRoom.manager.publisher_id);
                restartLoader(R.id.id_query_chat_room_member, param, new ChatRoomMembersLoader(getContext(), GroupChatInfoPresenter.this));
            }
        }
    }

    /**
     * Set once in initUIData from the "group_Id" extra and put into every loader bundle this
     * presenter builds.
     */
    String groupId;
    /**
     * Either the room from the intent or the latest ChatRoomLoader result, and null until one of
     * them arrives.
     */
    private CacheChatRoom chatRoom;
    private String nickname;
    private String newChatRoomName;

    /**
     * Asks for confirmation first. OK clears this room's local chat records through
     * ChatRoomMessagePresenter, passing false as the second argument, while Cancel only dismisses
     * the dialog.
     */
    public void showClearRecordDialog() {
        CustomDialog.Builder normalDialog = new CustomDialog.Builder(getContext())
                .setMessage(R.string.confirm_del)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).clearChatRecords(groupId, false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog normalChooseDialog = normalDialog.create();
        normalChooseDialog.show();
    }

    /**
     * The last title given to searchMember, read by applyTitle.
     */
    private String title;

    /**
     * The title is stored so that loadMembers can reapply it with the current notification state.
     */
    @Override
    public void searchMember(String title) {
        this.title = title;
        applyTitle();
    }

    @Override
    public void loadMembers() {
        applyTitle();
    }

    // Shows the no-disturb icon next to the title while notifications are off.
    public void applyTitle() {
        if (CampusSettings.isChatRoomNoDisturb(groupId)) {
            getView().showRoomPage(title, 0, 0);
        } else {
            getView().showRoomPage(title, 0, R.drawable.no_disturbing);
        }
    }

    /**
     * Reads one room row by id from the local provider in the background. It returns null when
     * there is no cursor or no row.
     */
    static class ChatRoomLoader extends PresenterDataLoader {
        public static final String ARG_CHAT_ROOM_ID = "group_Id";
        public static final String ARG_CHAT_REFRESH_MEMBERS = "tag";

        public ChatRoomLoader(Context context, GroupChatInfoPresenter presenter) {
            super(context, presenter);
        }

        public boolean refreshMembers;

        @Override
        public CacheChatRoom loadInBackground() {
            Cursor cursor = null;
            String chatRoomId = getBundleArgs().getString(ARG_CHAT_ROOM_ID);
            // Kept in a field because onLoadFinished runs later and must forward the flag read
            // here.
            refreshMembers = getBundleArgs().getBoolean(ARG_CHAT_REFRESH_MEMBERS);
            try {
                cursor = ProcessorFactory.getProcessor(ChatRoomPresenter.class).queryChatRoomById(chatRoomId);
                if (null == cursor) return null;
                if (cursor.moveToFirst()) {
                    CacheChatRoom data = new CacheChatRoom();
                    data.fromCursor(cursor);
                    return data;
                }
            } finally {
                if (null != cursor && !cursor.isClosed())
                    cursor.close();
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverChatRoom(loader, (CacheChatRoom) data);
        }

        public void deliverChatRoom(Loader<CacheChatRoom> loader, CacheChatRoom data) {
            ((GroupChatInfoPresenter) getPresenter()).onChatRoomLoaded(loader, data, refreshMembers);
        }
    }

    /**
     * Reads every member row of the room, moving the owner to the front. It returns null, never an
     * empty list, when there is no cursor or no rows.
     */
    static class ChatRoomMembersLoader extends PresenterDataLoader {

        public static final String ARG_CHAT_ROOM_ID = "group_Id";
        public static final String ARG_CHAT_OWNER_ID = "id";

        public ChatRoomMembersLoader(Context context, GroupChatInfoPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<CacheChatRoomMember> loadInBackground() {
            Cursor cursor = null;
            List<CacheChatRoomMember> cacheChatRoomMembers = null;
            String chatRoomId = getBundleArgs().getString(ARG_CHAT_ROOM_ID);
            String chatOwnerUid = getBundleArgs().getString(ARG_CHAT_OWNER_ID);
            try {
                cursor = ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter.class).queryMembers(chatRoomId);
                if (null == cursor) return null;
                if (cursor.moveToFirst()) {
                    cacheChatRoomMembers = new ArrayList<CacheChatRoomMember>();
                    do {
                        CacheChatRoomMember cacheChatRoomMember = new CacheChatRoomMember();
                        // If several rows match the owner id, each one is inserted at index 0, so
                        // the last one read ends up first.
                        cacheChatRoomMember.fromCursor(cursor);
                        // The owner is listed first.
                        if (TextUtils.equals(chatOwnerUid, String.valueOf(cacheChatRoomMember.getuId())))
                            cacheChatRoomMembers.add(0, cacheChatRoomMember);
                        else
                            cacheChatRoomMembers.add(cacheChatRoomMember);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (null != cursor && !cursor.isClosed())
                    cursor.close();
            }
            return cacheChatRoomMembers;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverMembers(loader, (List<CacheChatRoomMember>) data);
        }

        public void deliverMembers(Loader<List<CacheChatRoomMember>> loader, List<CacheChatRoomMember> data) {
            ((GroupChatInfoPresenter) getPresenter()).onMembersLoaded(loader, data);
        }
    }

    /**
     * One loader class serves four network actions, chosen by the action code given at
     * construction. doHTTPDataLoadingTask runs the matching call, and onLoadFinished routes the
     * wrapped result to the matching presenter callback. Only DELETE_MEMBER returns an entity,
     * which is the removed member.
     */
    static class ChatRoomActionLoader extends HTTPDataLoader<Object, GroupChatInfoPresenter> {

        public static final String ARG_CHAT_ROOM_ID = "group_Id";
        public static final String ARG_NEW_CHAT_ROOM_NAME = "name";
        public static final String ARG_CHAT_ROOM_MEMBER_CACHE = "cache_element";

        public static final int MODIFY_NICK_NAME = 4;
        public static final int MODIFY_CHAT_ROOM_NAME = 3;
        public static final int EXIT_CHATROOM = 5;
        public static final int DELETE_MEMBER = 7;
        private int action;

        public ChatRoomActionLoader(Context context, GroupChatInfoPresenter presenter, int action) {
            super(context, presenter, false);
            this.action = action;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            if (action == MODIFY_CHAT_ROOM_NAME) {
                Bundle params = getBundleArgs();
                String newChatRoomName = params.getString(ARG_NEW_CHAT_ROOM_NAME);
                String chatRoomId = params.getString(ARG_CHAT_ROOM_ID);
                // The rename is sent unless both the stored name and the new name are empty. For
                // example, clearing a name that is already empty sends nothing.
                if (!TextUtils.isEmpty(ProcessorFactory.getProcessor(ChatRoomPresenter.class).getChatRoomName(chatRoomId)) || !TextUtils.isEmpty(newChatRoomName)) {
                    ProcessorFactory.getProcessor(ChatRoomPresenter.class).renameChatRoom(chatRoomId, newChatRoomName);
                }
            } else if (action == EXIT_CHATROOM) {
                String chatRoomId = getBundleArgs().getString(ARG_CHAT_ROOM_ID);
                ProcessorFactory.getProcessor(ChatRoomPresenter.class).leaveChatRoom(chatRoomId);
            } else if (action == DELETE_MEMBER) {
                Bundle params = getBundleArgs();
                String chatRoomId = params.getString(ARG_CHAT_ROOM_ID);
                CacheChatRoomMember cacheChatRoomMember = (CacheChatRoomMember) params.getSerializable(ARG_CHAT_ROOM_MEMBER_CACHE);
                ArrayList<String> memberIds = new ArrayList<String>();
                // Only one member's uId is sent, wrapped in a list for removeMembers.
                memberIds.add(cacheChatRoomMember.uId);
                ProcessorFactory.getProcessor(ChatRoomPresenter.class).removeMembers(chatRoomId, memberIds);
                // The member is returned so onMemberDeleted can check its type and pass it to the
                // view.
                return cacheChatRoomMember;
            } else if (action == MODIFY_NICK_NAME) {
                Bundle params = getBundleArgs();
                String newName = params.getString(ChatRoomActionLoader.ARG_NEW_CHAT_ROOM_NAME);
                String chatRoomId = params.getString(ChatRoomActionLoader.ARG_CHAT_ROOM_ID);
                // The nickname change is made through joinChatRoom with the room id and the new
                // name.
                ProcessorFactory.getProcessor(ChatRoomPresenter.class).joinChatRoom(chatRoomId, newName);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            // The superclass handling runs first, then the presenter callback that matches the
            // action.
            super.onLoadFinished(loader, data);
            if (action == EXIT_CHATROOM) {
                getPresenter().onQuitResult(loader, data);
            } else if (action == DELETE_MEMBER) {
                getPresenter().onMemberDeleted(loader, data);
            } else if (action == MODIFY_NICK_NAME) {
                getPresenter().onNicknameModified(loader, data);
            } else if (action == MODIFY_CHAT_ROOM_NAME) {
                getPresenter().onChatRoomNameModified(loader, data);
            }
        }
    }

    /**
     * Sends the picked members' uIds for the room and returns the RecordIDList it gets back.
     */
    static class InviteMembersLoader extends HTTPDataLoader {
        public InviteMembersLoader(Context context, GroupChatInfoPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Filled during background loading and read in onLoadFinished, so onMembersInvited
         * receives the same member objects that were sent.
         */
        ArrayList<CacheChatRoomMember> members;

        public RecordIDList inviteMembers() throws ConnectException, HttpException, HttpRequestStatusException {
            members = (ArrayList<CacheChatRoomMember>) getBundleArgs().getSerializable("members");
            String chatRoomId = getBundleArgs().getString("group");
            List<String> ids = new ArrayList<>();
            // An empty list still makes the call, with no ids.
            for (int i = 0; i < members.size(); i++) {
                ids.add(members.get(i).uId);
            }
            return ProcessorFactory.getProcessor(ChatRoomPresenter.class).fetchRecordIds(chatRoomId, ids);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((GroupChatInfoPresenter) getPresenter()).onMembersInvited(loader, data, members);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return inviteMembers();
        }
    }
}
