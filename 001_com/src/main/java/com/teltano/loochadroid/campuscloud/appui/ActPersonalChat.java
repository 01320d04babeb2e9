/*
 * Runs a one-to-one chat screen on top of ActChatBase, driven by two presenters: a
 * UserBlockPresenter made once by startTrickAnimation, which is both the main presenter and the
 * adapter's presenter, and a FriendSharePresenter used as the editor presenter. The presenter
 * calls back through the PrivateMessageView methods. showReceiver stores chatUser and sets the
 * title, the popup menu and the result intent. showErrorAt rebuilds the toolbar and menu for an
 * error code. showCursor may switch to page 2 instead of listing messages. Toolbar buttons, popup
 * items and dialog dismissals turn into presenter calls, and most of them read chatUser, so
 * showReceiver has to run first.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ContextUserPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendSharePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserBlockPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PrivateMessageView;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter2;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.MenuItemView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.EditorPresenter;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActPersonalChat extends ActChatBase<BasePresenter<PrivateMessageView>, com.teltano.loochadroid.ui.view.PMSendEditorView> implements DialogInterface.OnDismissListener, View.OnClickListener, PrivateMessageView, BasePresenter.PresenterListener {
    private final static String TAG2 = ActPersonalChat.class.getSimpleName();
    /**
     * Set only by showReceiver; showCursor, showErrorAt, openComplain, refreshStickItem and the
     * menu handlers all dereference it.
     */
    private CacheUser chatUser;
    /**
     * Created lazily by getPersonalChatInfoPresenter, but showReceiver and showErrorAt read the
     * field directly, so the editor presenter must already have been created.
     */
    private ContextUserPresenter infoPresenter;
    private UserPresenter presenter;
    private View chatToolButton;
    private MenuItemView shieldButton, addButton;
    private PersonalMessageAdapter2 chatAdapter2;
    /**
     * Mirrors the last setCommentEnabled argument; it picks the shield button label and which
     * confirmation text onClick shows.
     */
    private boolean blocked = false;
    /**
     * Built once by getAddFriendDialog; onDismiss compares dialogs by identity against this field.
     */
    private AddFriendWithVoiceDialog addFriendDialog;

    /**
     * Lazily creates a single UserBlockPresenter, so createPresenter and createAdapter get the
     * same instance whichever runs first.
     */
    protected UserPresenter startTrickAnimation() {
        if (presenter == null) {
            presenter = new UserBlockPresenter();
        }
        return presenter;
    }

    @Override
    protected BasePresenter createPresenter() {
        return (BasePresenter) startTrickAnimation();
    }

    @Override
    protected EditorPresenter createEditorPresenter() {
        return getPersonalChatInfoPresenter();
    }

    @Override
    public String getPageName() {
        // The main presenter's count picks the page id: 0 and 2 map to fixed ids, and any other
        // count, for example 1, falls back to the base class name.
        int unblockShieldCount = ((UserPresenter) getPresenter()).getCount();
        String pageId;
        if (unblockShieldCount == 0) {
            pageId = "P_10_2";// 未屏蔽用户聊天记录界面
        } else if (unblockShieldCount == 2) {
            pageId = "P_10_4";// 设置免打扰此项界面
        } else {
            pageId = super.getPageName();
        }
        return pageId;
    }

    @Override
    public void showUnreadCount(final int unreadCount) {
        // The count is kept in the tag so that a click on the banner can scroll back by that many
        // rows.
        this.noticeButton.setVisibility(View.VISIBLE);
        this.noticeButton.setTag(unreadCount);
        // 设置未读消息显示
        this.noticeButton.setText(getResources().getString(R.string.str_new_unread_message, String.valueOf(unreadCount)));
        // After two seconds the banner hides only if hasEnoughVisibleItems says the unread rows
        // are shown; otherwise it stays until a scroll or a click.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasEnoughVisibleItems(unreadCount)) {
                    animationOut(noticeButton);
                }
            }
        }, 2 * 1000);

        setOnScrollListener2(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows from the first visible position to the end, for example 50 - 45 = 5, are
                // compared with unreadCount (say 3); once they cover it, each scroll event while
                // the banner is visible queues another hide one second later.
                if (getListView().getCount() - getListView().getFirstVisiblePosition() >= unreadCount) {
                    if (noticeButton.getVisibility() == View.VISIBLE) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationOut(noticeButton);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void showConversations(Cursor cursor, boolean isRefreash, boolean isHeaderNotice) {
        showCursor(cursor, isRefreash);
        // The jump to the last row runs after showCursor, so it uses the adapter count that call
        // just refreshed.
        if(isHeaderNotice){
            refreshListView.getRefreshableView().setSelection(chatAdapter.getCount()-1);
        }

    }

    protected ContextUserPresenter getPersonalChatInfoPresenter() {
        if (infoPresenter == null) {
            infoPresenter = new FriendSharePresenter();
        }
        return infoPresenter;
    }

    @Override
    protected int getSendEditorLayoutId() {
        return R.layout.layout_personal_chat_send_editor;
    }

    @Override
    protected int getToolBarLayoutId() {
        return R.layout.layout_personal_chat_tool_bar;
    }

    @Override
    protected void onToolBarInflated(View headerView) {
        // The toolbar views are bound here, and onClick, showErrorAt and setCommentEnabled use
        // them, so those calls need the toolbar inflated first.
        chatToolButton = headerView.findViewById(R.id.id_chat_tool_button);
        shieldButton = (MenuItemView) headerView.findViewById(R.id.id_shield);
        addButton = (MenuItemView) headerView.findViewById(R.id.id_add);
        shieldButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void setupMenu() {
        this.clearPopupItems();
        // The stick item always starts with the cancel label; showReceiver and refreshStickItem
        // add it again with a label that matches the stored stuck state.
        addPopupIconItem(R.id.id_conversation_up, getString(R.string.menu_conversation_stick_cancel), R.drawable.ic_conversation_up, 0);
        addPopupIconItem(R.id.delete_data, getString(R.string.clear_up_msg), R.drawable.ic_delete_all_msg, 0);// 清理聊天记录
        addPopupIconItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
        addPopupIconItem(R.id.id_complain_chater, getString(R.string.group_chat_report), R.drawable.ic_complaint, 0);
    }

    @Override
    public void onItemSelected(int menuId) {
        switch (menuId) {
            case R.id.id_start_chat_room:
                StatisticsAgentUtil.onEvent(this, "E_10_2_3");// 单人聊天开始聊天室
                ((UserPresenter) getPresenter()).search(chatUser.userId);
                break;
            case R.id.id_conversation_up:
                StatisticsAgentUtil.onEvent(this, "E_10_2_1");// 单人聊天置顶
                refreshStickItem();
                break;
            case R.id.delete_data:
                StatisticsAgentUtil.onEvent(this, "E_10_2_2");// 单人聊天删除聊天记录
                onDeleteAll();
                break;
            case R.id.id_complain_chater:
                openComplain();
                break;
        }
    }

    /**
     * Clearing the history is delegated to the main presenter's reload rather than deleting rows
     * here.
     */
    @Override
    protected void onDeleteAll() {
        ((UserPresenter) getPresenter()).reload();
    }

    public void openComplain() {
        // symbol is fixed at 1 for complaints raised from a personal chat.
        Intent intent = new Intent(this, ActComplain.class);
        intent.putExtra("userId", chatUser.getUserId());
        intent.putExtra("symbol", 1);
        CampusActivityManager.launchIntent(this, intent);
    }

    @Override
    protected PersonalMessageAdapter createAdapter(ViewGroup container) {
        // Created once and given the same presenter instance that createPresenter returns.
        if (chatAdapter2 == null) {
            chatAdapter2 = new PersonalMessageAdapter2(this, startTrickAnimation(),container);
        }
        return chatAdapter2;
    }

    @Override
    public void showCursor(Cursor cursor, boolean isRefresh) {
        if (cursor != null) {
            // The cursor is diverted only when the presenter count is 0, the user is not a mutual
            // friend, and the last row's _message_type is 2; then page 2 is selected and nothing
            // is listed.
            if (((UserPresenter) getPresenter()).getCount() == 0 &&
                    !ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(chatUser.userId)) {
                // A null cursor, an empty cursor, a missing column or any other type falls through
                // to the base display, with the cursor left on its last row by moveToLast.
                if (cursor.moveToLast()) {
                    int index = cursor.getColumnIndex("_message_type");
                    if (index != -1) {
                        int type = cursor.getInt(index);
                        if (type == 2) {
                            ((UserPresenter) getPresenter()).selectPage(2);

                            return;
                        }
                    }
                }
            }
        }

        super.showCursor(cursor, isRefresh);
    }

    @Override
    public void showReceiver(CacheUser user) {
        this.chatUser = user;
        setTitle(chatUser.getDisplayName());
        // the adapter's rows show the user, the campus secretary's news too
        ((PersonalMessageAdapter2) chatAdapter).setCurrentUser(user);
        // Campus admins and users whose int value is odd stop here, keeping only the title and the
        // adapter user. A value of 3 returns, 4 continues, and a negative odd value gives -1 in
        // Java and also continues.
        boolean isCampusAdmin = LoochaCookie.isCampusAdminId(chatUser.userId);
        if (isCampusAdmin) {
            return;
        }

        if (LoochaCookie.getIntValue(chatUser.userId) % 2 == 1) {
            return;
        }

        String strTitle = this.getString(LoochaCookie.isMessageStuck(user.userId) ?
                R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick);
        addPopupIconItem(R.id.id_conversation_up, strTitle, R.drawable.ic_conversation_up, 0);

        // This reaches the editor presenter through the field, so createEditorPresenter must have
        // run.
        infoPresenter.hideDialog();
        infoPresenter.showUser(user);
        if (LoochaCookie.containsGroupMember("admin_set", user.userId, LoochaCookie.getLoochaUserId())) {
            // The chat-room item is removed when containsGroupMember matches this user and the
            // logged-in user under the key "admin_set".
            removePopupItem(R.id.id_start_chat_room);
        }
        // The caller receives the friend's id with RESULT_OK when this screen finishes.
        Intent intent = new Intent();
        intent.putExtra("friendUserId", user.userId);
        setResult(Activity.RESULT_OK, intent);
        // Tease mode needs a non-admin campus user and the lowest bit of switchValue set. For
        // example, 5 & 1 = 1 passes and 4 & 1 = 0 skips; a null self profile also skips it.
        if (!LoochaCookie.isAdminCampus(user.userId) && (ServerSetting.getServerSetting().switchValue & 1) > 0) {
            CacheStudent self = CampusSettings.getSelfProfile();
            if (self != null) {
                setTeaseMode(self.gender);
            }
        }
    }

    @Override
    public void showErrorAt(int errorCode) {
        // Same early exits as showReceiver, so for those users the menu and toolbar are left
        // untouched.
        boolean isCampusAdmin = LoochaCookie.isCampusAdminId(chatUser.userId);
        if (isCampusAdmin) {
            return;
        }
        if (LoochaCookie.getIntValue(chatUser.userId) % 2 == 1) {
            return;
        }
        infoPresenter.showErrorCode(errorCode);
        if (chatAdapter instanceof PersonalMessageAdapter2) {
            ((PersonalMessageAdapter2) chatAdapter).setViewMode(errorCode);
        }
        // The menu is rebuilt from scratch. Code 2 shows the tool button, and code 0 hides it and
        // adds the stick item. Any other code changes neither the tool button nor the editor.
        // Every code then gets delete, chat room and complain.
        clearPopupItems();
        switch (errorCode) {
            case 2:
                chatToolButton.setVisibility(View.VISIBLE);
                sendEditor.setMultimediaEnabled(true);
                break;
            case 0:
                chatToolButton.setVisibility(View.GONE);
                sendEditor.setMultimediaEnabled(true);
                String strStuck = this.getString(LoochaCookie.isMessageStuck(chatUser.userId) ?
                        R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick);
                addPopupIconItem(R.id.id_conversation_up, strStuck, R.drawable.ic_conversation_up, 0);
                break;
        }
        addPopupIconItem(R.id.delete_data, getString(R.string.clear_up_msg), R.drawable.ic_delete_all_msg, 0);// 清理聊天记录
        addPopupIconItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
        addPopupIconItem(R.id.id_complain_chater, getString(R.string.group_chat_report), R.drawable.ic_complaint, 0);
    }

    @Override
    public void setCommentEnabled(boolean isEnabled) {
        // A true argument is stored as blocked and makes the shield button show the enable label;
        // false shows the ignore label.
        this.blocked = isEnabled;
        if (this.blocked) {
            shieldButton.setText(getString(R.string.enable_message));
        } else {
            shieldButton.setText(getString(R.string.ignore_message));
        }
    }

    @Override
    public void showSendSuccess() {
        // After a successful send the menu shrinks to one text delete item, and the editor and
        // trick button are hidden.
        clearPopupItems();
        addPopupTextItem(R.id.delete_data, getString(R.string.clear_up));
        sendEditor.setVisibility(View.GONE);
        trickButton.setVisibility(View.GONE);
    }

    private AddFriendWithVoiceDialog getAddFriendDialog() {
        if (addFriendDialog == null) {
            // create() runs once before the dismiss listener is attached; the listener is this
            // activity, so onDismiss sees the result.
            addFriendDialog = new AddFriendWithVoiceDialog(this);
            addFriendDialog.create();
            addFriendDialog.setOnDismissListener(this);
        }
        return addFriendDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_shield) {
            // The confirmation text and the statistics event depend on the current blocked state;
            // only the positive button reaches the presenter's clearItems.
            int alert = R.string.accost_block_alert_msg;
            if (this.blocked) {
                alert = R.string.accost_unblock_alert_msg;
                StatisticsAgentUtil.onEvent(this, "E_10_4_6");// 设置免打扰页面免打扰开
            } else {
                StatisticsAgentUtil.onEvent(this, "E_10_4_5");// 设置免打扰页面免打扰关
            }
            new CustomDialog.Builder(this).setTextContentRes(alert).setNegativeButtonRes(R.string.cancel, null).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((UserPresenter) getPresenter()).clearItems();
                }
            }).build().show();
        } else if (v.getId() == R.id.id_add) {
            StatisticsAgentUtil.onEvent(this, "E_10_4_7");
            // The add dialog opens only after showReceiver has set a user.
            if (chatUser != null) {
                getAddFriendDialog().showWithUser(chatUser);
            }
        } else if (v.getId() == R.id.id_trick) {
            ((UserPresenter) getPresenter()).showEmpty();
        } else if (v.getId() == R.id.id_btn_notice_2) {
            // 新消息提示的点击事件
            handler.removeCallbacksAndMessages(null);
            // All pending callbacks on the handler were just dropped, including queued hides, so
            // the banner is hidden now and the list scrolls by the count stored in its tag by
            // showUnreadCount.
            animationOut(noticeButton);
            smoothScrollToItem(((Integer)(noticeButton.getTag())).intValue());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Result code 1 sends the dialog's user, message and recordings with false, and code 3
        // sends them with true; other codes send nothing, and offline only a toast is shown.
        if (dialog == addFriendDialog) {
            if (NetworkUtils.isNetworkConnected(this)) {
                switch (addFriendDialog.getResultCode()) {
                    case 1:
                        ((UserPresenter) getPresenter()).addUserItems(addFriendDialog.getUser(), addFriendDialog.getMessage(), addFriendDialog.getRecordings(), false);
                        break;
                    case 3:
                        ((UserPresenter) getPresenter()).addUserItems(addFriendDialog.getUser(), addFriendDialog.getMessage(), addFriendDialog.getRecordings(), true);
                        break;
                }
            } else {
                ToastHelper.showTextToast(this, getString(R.string.str_no_network), Toast.LENGTH_SHORT);
            }
        }
    }

    public void refreshStickItem() {
        // The toggle returns the new state; true means the conversation is now stuck, so the
        // cancel label is shown.
        boolean bSticked = LoochaCookie.toggleStickMessage(chatUser.userId);
        String strTitle = this.getString(bSticked ?
                R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick);
        addPopupIconItem(R.id.id_conversation_up, strTitle, R.drawable.ic_conversation_up, 0);
    }
}
