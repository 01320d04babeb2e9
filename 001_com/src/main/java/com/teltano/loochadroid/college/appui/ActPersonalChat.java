package com.teltano.loochadroid.college.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.teltano.mvp.presenter.ChatLoader;
import com.teltano.mvp.presenter.ChatMessageSource;
import com.teltano.mvp.presenter.impl.ChatPresenterHolder;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.PersonalChatPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.PersonalChatPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.PersonalChatView;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.adapter.ChatAdapter;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.MenuItemView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

/**
 * 单聊聊天界面。
 */
public class ActPersonalChat extends ActChatBase implements DialogInterface.OnDismissListener, View.OnClickListener, ChatLoader.LoadedListener,PersonalChatView {
    /**
     * Chat screen for one other user, built on ActChatBase. A lazily created
     * PersonalChatPresenterImpl serves as the message source and feeds ChatAdapter. The presenter
     * drives the screen through setChatFriend, onChatStateChanged and setBlockedState. Menu items
     * and tool-bar buttons go back to the presenter or to AccountManager. For non-friends,
     * showMessages can hand a conversation to the presenter instead of displaying it.
     */
    private static final String TAG = ActPersonalChat.class.getSimpleName();
    private PersonalChatPresenter chatPresenter;
    private ChatFriend chatFriend;
    private ChatAdapter chatAdapter;

    private View toolButtonGroup;
    private MenuItemView shieldItem;
    private MenuItemView addItem;
    private AddFriendWithVoiceDialog addFriendDialog;

    /**
     * Mirrors the last setBlockedState call; onClick uses it to choose the confirmation text.
     */
    private boolean isBlocked = false;

    @Override
    public void onMessagesLoaded(Object data, final boolean refresh) {
        // The loader delivers a Cursor as an Object; any other type would fail this cast.
        showMessages((Cursor) data, refresh);
    }

    @Override
    protected ChatMessageSource createChatHelper() {
        return getChatPresenter();
    }

    protected PersonalChatPresenter getChatPresenter() {
        // Created on first use, so createChatHelper and getChatAdapter share one instance
        // whichever runs first.
        if (chatPresenter == null) {
            chatPresenter = new PersonalChatPresenterImpl();
        }
        return chatPresenter;
    }

    @Override
    protected ChatLoader createMessageLoader() {
        return new ChatPresenterHolder<>();
    }

    @Override
    protected int getSendEditorLayout() {
        return R.layout.layout_personal_chat_send_editor;
    }

    @Override
    protected int getToolBarLayout() {
        return R.layout.layout_personal_chat_tool_bar;
    }

    @Override
    protected void bindToolBar(View toolBar) {
        toolButtonGroup = toolBar.findViewById(R.id.id_chat_tool_button);
        shieldItem = (MenuItemView) toolBar.findViewById(R.id.id_shield);
        addItem = (MenuItemView) toolBar.findViewById(R.id.id_add);
        shieldItem.setOnClickListener(this);
        addItem.setOnClickListener(this);
    }

    @Override
    protected void addMenuItems() {
        // Starts with the cancel-stick label; setChatFriend replaces it once the friend's on-top
        // state is known.
        putMenuItem(R.id.id_conversation_up, getString(R.string.menu_conversation_stick_cancel), R.drawable.ic_conversation_up, 0);
        putMenuItem(R.id.delete_data, getString(R.string.clear_up_msg), R.drawable.ic_delete_all_msg, 0);
        putMenuItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
    }

    @Override
    public void onItemSelected(int itemId) {
        // These actions read chatFriend, so they rely on setChatFriend having already run.
        switch (itemId) {
            case R.id.delete_data:
                clearChatData();
                break;
            case R.id.id_start_chat_room:
                ((PersonalChatPresenter) getPresenter()).startChatRoom(chatFriend.friendId);
                break;
            case R.id.id_conversation_up:
                updateStickMenu();
                break;
        }

    }

    @Override
    protected void clearChatData() {
        ((PersonalChatPresenter) getPresenter()).clearMessages();
    }

    @Override
    protected AdapterChatBase getChatAdapter() {
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(this, getChatPresenter());
        }
        return chatAdapter;
    }

    @Override
    public void showMessages(Cursor cursor, boolean refreshState) {
        // A null cursor, an empty cursor or a missing "_message_type" column all fall through to
        // normal display. When the last row's type is not 2, the cursor is passed on still
        // positioned at that row.
        if (cursor != null && ((PersonalChatPresenter) getPresenter()).getChatMode() == 0) {
            // 与非好友聊天时，若最后一条消息类型为2，则交由presenter处理
            if (!ProcessorFactory.getProcessor(FriendProcessor.class).isFriend(chatFriend.friendId)) {
                if (cursor.moveToLast()) {
                    int columnIndex = cursor.getColumnIndex("_message_type");
                    if (columnIndex != -1) {
                        int type = cursor.getInt(columnIndex);
                        if (type == 2) {
                            ((PersonalChatPresenter) getPresenter()).handleLastMessageType(2);
                            return;
                        }
                    }
                }
            }
        }
        super.showMessages(cursor, refreshState);
    }

    @Override
    public void setChatFriend(ChatFriend chatFriend) {
        // The friend is stored first because the menu label, title, editor and adapter below all
        // depend on it.
        this.chatFriend = chatFriend;
        putMenuItem(R.id.id_conversation_up, getString(AccountManager.isConversationOnTop(chatFriend.friendId) ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick), R.drawable.ic_conversation_up, 0);
        CacheUser user = new CacheUser(chatFriend.friendId, chatFriend.friendName, chatFriend.friendAvatar);
        setChatTitle(user.getDisplayName());
        // The editor presenter is initialised before it receives the friend.
        sendEditor.getPresenter().init();
        sendEditor.getPresenter().setChatFriend(chatFriend);
        ((ChatAdapter) messageAdapter).setChatFriend(chatFriend);
        // When this admin setting is true for the friend and the current user, the start-chat-room
        // entry is hidden.
        if (AccountManager.checkSetting("admin_set", chatFriend.friendId, AccountManager.getCurrentUserId())) {
            hideMenuItem(R.id.id_start_chat_room);
        }
        // RESULT_OK with "friendUserId" tells the calling screen which friend this chat was with.
        Intent intent = new Intent();
        intent.putExtra("friendUserId", chatFriend.friendId);
        setResult(RESULT_OK, intent);
        ServerSetting serverSetting = ServerSetting.getServerSetting();
        // Only bit 0 of switchValue matters: 5 (binary 101) applies the student's gender, while 4
        // (binary 100) skips it.
        if ((serverSetting.switchValue & 1) > 0) {
            CacheProfileStudent cacheProfileStudent = CollegeConfig.getProfileStudent();
            if (cacheProfileStudent != null) {
                applyGender(cacheProfileStudent.gender);
            }
        }
    }

    @Override
    public void onChatStateChanged(int chatState) {
        // The new state goes to the editor and, when it is a ChatAdapter, to the adapter before
        // the menu is refreshed.
        sendEditor.getPresenter().setChatState(chatState);
        if (messageAdapter instanceof ChatAdapter) {
            ((ChatAdapter) messageAdapter).setChatState(chatState);
        }
        refreshMenu();
        // State 0 hides the shield and add buttons and enables multimedia; state 2 shows them and
        // disables multimedia. Other states leave both as they were, while the clear and chat-room
        // items are put back in every case.
        if (chatState == 0) {
            toolButtonGroup.setVisibility(View.GONE);
            sendEditor.setMultimediaEnabled(true);
            putMenuItem(R.id.id_conversation_up, getString(AccountManager.isConversationOnTop(chatFriend.friendId) ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick), R.drawable.ic_conversation_up, 0);
        } else if (chatState == 2) {
            toolButtonGroup.setVisibility(View.VISIBLE);
            sendEditor.setMultimediaEnabled(false);
        }
        putMenuItem(R.id.delete_data, getString(R.string.clear_up_msg), R.drawable.ic_delete_all_msg, 0);
        putMenuItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
    }

    @Override
    public void setBlockedState(boolean blocked) {
        isBlocked = blocked;
        // The label names the opposite action: when blocked it offers enabling messages, otherwise
        // ignoring them.
        if (blocked) {
            shieldItem.setText(getString(R.string.enable_message));
        } else {
            shieldItem.setText(getString(R.string.ignore_message));
        }
    }

    private AddFriendWithVoiceDialog getAddFriendDialog() {
        // Built, set up and given this dismiss listener once, then reused, so onDismiss can match
        // it by reference.
        if (addFriendDialog == null) {
            addFriendDialog = new AddFriendWithVoiceDialog(this);
            addFriendDialog.setup();
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_shield) {
            // toggleBlock runs only when the user confirms; cancel closes the dialog without a
            // change.
            int resId = isBlocked ? R.string.accost_unblock_alert_msg : R.string.accost_block_alert_msg;
            final CustomDialog.Builder builder = new CustomDialog.Builder(ActPersonalChat.this);
            builder.setTitle(R.string.alert_title).setMessage(resId).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((PersonalChatPresenter) ActPersonalChat.this.getPresenter()).toggleBlock();
                }
            }).create().show();
        } else if (v.getId() == R.id.id_add) {
            // The add button does nothing until a friend is set; each press prepares the dialog
            // again for that friend.
            if (chatFriend != null) {
                getAddFriendDialog().prepare();
                getAddFriendDialog().setFriend(chatFriend);
            }
        } else if (v.getId() == R.id.id_trick) {
            ((PersonalChatPresenter) getPresenter()).sendTrick();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the add-friend dialog is handled. Results 1 and 3 both send the request and differ
        // only in the final flag (false or true); any other result sends nothing. Offline, a toast
        // is shown and no request is made, whatever the result.
        if (dialog == addFriendDialog) {
            if (NetworkUtils.isNetworkConnected(this)){
                switch (addFriendDialog.getResult()) {
                case 1:
                    ((PersonalChatPresenter) getPresenter()).addFriend(addFriendDialog.getRequestText(), addFriendDialog.getVoiceFile(), addFriendDialog.getVoiceLength(), false);
                    break;
                case 3:
                    ((PersonalChatPresenter) getPresenter()).addFriend(addFriendDialog.getRequestText(), addFriendDialog.getVoiceFile(), addFriendDialog.getVoiceLength(), true);
                    break;
                }
            } else {
                ToastUtil.show(this, getString(R.string.str_no_network),Toast.LENGTH_SHORT);
            }
        }
    }
    public void updateStickMenu() {
        // The label follows the returned boolean: true shows the cancel-stick text, false the
        // stick text.
        putMenuItem(R.id.id_conversation_up, getString(AccountManager.toggleConversationOnTop(chatFriend.friendId) ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick), R.drawable.ic_conversation_up, 0);
    }
}
