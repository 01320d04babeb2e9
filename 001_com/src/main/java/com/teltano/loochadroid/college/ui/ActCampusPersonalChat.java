/*
 * Runs a one-to-one chat with the friend passed in the "chat_friend" extra. A
 * PersonalMessageControl loads and shows the messages. The activity owns the head, a banner for
 * messages from other conversations, and the friend menu. From its first resume until destroy it
 * is registered with PushManager; each pushed event goes to the handler, which shows the banner
 * and queues its removal for eight seconds later. Tapping the banner reopens this page for that
 * other friend. For conversations outside the normal category, a hall-style head offers a menu
 * that leads to FriendActionDialog, AddFriendTask, ReportUserTask, or a background
 * ShieldFriendTask that posts a new message status.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.api.ApiUrls;
import com.teltano.loochadroid.api.param.RequestParam;
import com.teltano.loochadroid.api.param.impl.RequestParameterImpl;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.anim.MoveAnimation;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.Conversation;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ChangeListener;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.PushCallback;
import com.teltano.loochadroid.provider.processor.PushManager;
import com.teltano.loochadroid.ui.controls.PersonalMessageControl;
import com.teltano.loochadroid.ui.controls.task.AddFriendTask;
import com.teltano.loochadroid.ui.controls.task.ReportUserTask;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.FriendActionDialog;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.SessionManager;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ActivityConfig(needLogin = true)
public class ActCampusPersonalChat extends BaseCampusActivity implements
        DialogInterface.OnDismissListener, PushCallback {
    protected PersonalMessageControl messageControl;

    protected View hallHeadView;
    protected ImageView hallHomeIcon;
    protected TextView schoolNameView;
    protected TextView switchCampusView;

    protected TextView conversationButton;
    protected View headView;
    protected ImageView headHomeIcon;
    protected TextView groupButton;

    // 聊天对象
    protected ChatFriend chatFriend = null;
    // 朋友ID
    protected String friendId = AccountManager.getUserId();

    private PopupWindow popupWindow;
    private FriendActionDialog actionDialog;
    private ConfirmDialog ignoreDialog;
    private ShieldFriendTask shieldTask;
    private Button contentControlButton;
    /**
     * The banner's resting top margin, captured once in onCreateControls and passed to every
     * MoveAnimation.
     */
    private int buttonTopMargin = 0;
    /**
     * Set only for the hall-style head; onDestroy clears FriendProcessor's listener when it is
     * set.
     */
    private ChangeListener<Friend> friendListener;

    // 1: 显示新会话提示, 2: 移除提示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception while handling is printed and swallowed, so it does not propagate out
            // of handleMessage.
            try {
                switch (msg.what) {
                    case 1: {
                        Logger.debug("ActCampusPersonalChat", "show");
                        if (msg.obj instanceof Conversation) {
                            Conversation conversation = (Conversation) msg.obj;
                            ChatFriend friend = new ChatFriend(conversation.getOtherId(), conversation.getDisplayName(),
                                    conversation.getAvatar());
                            friend.setPmFlag(conversation.getPmFlag());
                            friend.setConversationCategory(conversation.getConversationCategory());
                            friend.setEnterpriseId(conversation.getEnterpriseId());
                            // A conversation with the friend already open on this page gets no
                            // banner.
                            if (friendId != null && friendId.equals(friend.getFriendId())) {
                                return;
                            }
                            // The tag carries the friend to onClick, which opens a chat with it.
                            contentControlButton.setTag(friend);
                            // The banner text reads as the display name, a colon, then the message
                            // text, formatted by TextFormatUtil.
                            String spannableData = conversation.getDisplayName()
                                    + ":" + conversation.getDisplayText();
                            SpannableString spannableString = new SpannableString(
                                    spannableData);
                            spannableString = TextFormatUtil.format(spannableString,
                                    spannableData, AppContext.getContext(), true);
                            contentControlButton.setText(spannableString);
                            // Any pending removal is cancelled and a new one is queued for 8000
                            // ms, so the banner stays until eight seconds after the latest
                            // message.
                            removeMessages(2);
                            // The animation starts only when the banner is invisible; if it is
                            // already showing, only its text, tag and timer change.
                            if (contentControlButton.getVisibility() == View.INVISIBLE) {
                                hideWithAnimation(contentControlButton);
                            }
                            sendEmptyMessageDelayed(2, 8000);
                        }
                        break;
                    }
                    case 2: {
                        Logger.debug("ActCampusPersonalChat", "remove");
                        hideWithAnimation(contentControlButton);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True between onResume and onPause; onEvent returns it.
     */
    private boolean resumed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_chat_parent_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both fields are set before super.onCreate(), because createHeadView and
        // createContentView read chatFriend.
        if (intent != null && intent.hasExtra("chat_friend")) {
            chatFriend = (ChatFriend) intent
                    .getSerializableExtra("chat_friend");
            friendId = chatFriend.getFriendId();
        }
        super.onCreate(savedInstanceState);
        // Dereferenced without a check, so this relies on createContentView having built
        // messageControl during super.onCreate().
        messageControl.loadMessages();
    }

    @Override
    protected void onDestroy() {
        if (messageControl != null) {
            messageControl.releaseViews();
        }
        // Unregistered here and not in onPause, so events still reach the handler while paused;
        // onEvent then returns false.
        PushManager.getInstance().unregister(this);
        // Pending show and remove messages are dropped, so the handler touches no views after
        // destroy.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (friendListener != null) {
            // Passing null clears the listener that createHeadView set.
            FriendProcessor.getInstance().setFriendListener((ChangeListener<Friend>) null);
            friendListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isHeadVisible() {
        return false;
    }

    @Override
    protected void onCreateControls() {
        super.onCreateControls();
        if (contentControlButton == null) {
            // Looked up once; the top margin read here is the resting position that
            // hideWithAnimation passes to each MoveAnimation.
            contentControlButton = (Button) rootView.findViewById(R.id.id_page_content_control_btn);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentControlButton
                    .getLayoutParams();
            buttonTopMargin = params.topMargin;
            contentControlButton.setOnClickListener(this);
        }
    }

    @Override
    protected View createHeadView() {
        // Both heads are added to one RelativeLayout, and only their visibility decides which one
        // shows.
        RelativeLayout layout = new RelativeLayout(this);
        headView = LayoutInflater.from(this).inflate(R.layout.layout_campus_friends_chat_head_control, null);
        headHomeIcon = (ImageView) headView.findViewById(R.id.id_campus_friends_head_home);
        conversationButton = (TextView) headView.findViewById(R.id.id_campus_friends_head_conversation);
        groupButton = (TextView) headView.findViewById(R.id.id_campus_friends_head_group);
        groupButton.setBackgroundResource(R.drawable.bg_page_head_icon);
        groupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (chatFriend != null) {
                    Intent intent = new Intent(ActCampusPersonalChat.this,
                            ActCampusFriendBelongings.class);
                    intent.putExtra("index",
                            "index_space");
                    intent.putExtra("chat_friend", chatFriend);
                    startActivity(intent);
                }
            }
        });
        headHomeIcon.setImageResource(R.drawable.ic_page_head_icon_back);
        setBackView(headHomeIcon);
        setHeadButtons(new View[]{conversationButton});
        layout.addView(headView);

        hallHeadView = LayoutInflater.from(this).inflate(R.layout.layout_campus_hall_head, null);
        hallHomeIcon = (ImageView) hallHeadView.findViewById(R.id.id_campus_head_home);
        schoolNameView = (TextView) hallHeadView.findViewById(R.id.id_current_school_nm);
        switchCampusView = (TextView) hallHeadView.findViewById(R.id.id_campus_head_switch_campus);
        // The alias wins when it is non-empty; otherwise the friend's name is shown.
        String showName = StringUtils.isEmpty(chatFriend
                .getFriendAlias()) ? chatFriend.getFriendName() : chatFriend
                .getFriendAlias();
        schoolNameView.setText(showName);
        switchCampusView.setText("");
        switchCampusView.setBackgroundResource(R.drawable.bg_add_friend_function);
        switchCampusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFriendPopup();
            }
        });
        hallHomeIcon.setImageResource(R.drawable.ic_page_head_icon_back);
        setBackView(hallHomeIcon);
        layout.addView(hallHeadView);

        // A normal conversation shows the chat head. Any other category shows the hall head with
        // the friend menu, until FriendProcessor reports a friend relationship.
        if (chatFriend.getConversationCategory() == Conversation.CATEGORY_NORMAL) {
            headView.setVisibility(View.VISIBLE);
            hallHeadView.setVisibility(View.GONE);
        } else {
            headView.setVisibility(View.GONE);
            hallHeadView.setVisibility(View.VISIBLE);
            friendListener = new ChangeListener<Friend>() {
                @Override
                public void onChange(final Friend friend) {
                    // Posted to the handler, so the head swap runs on the handler's thread rather
                    // than the caller's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a change for this chat's user that is a friend relationship
                            // switches heads, and nothing switches them back.
                            if (friendId.equals(friend.getFriend()) && friend.isFriendRelationship()) {
                                headView.setVisibility(View.VISIBLE);
                                hallHeadView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            };
            FriendProcessor.getInstance().setFriendListener(friendListener);
        }
        return layout;
    }

    @Override
    protected void createContentView() {
        super.createContentView();
        if (messageControl == null) {
            messageControl = new PersonalMessageControl(this);
            messageControl.attach(this);
            messageControl.setChatFriend(chatFriend);
            messageControl.refresh();
            setContent(messageControl);
        }
        // Runs on every call, so the existing control is made visible again without being rebuilt.
        messageControl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the message control, whatever the request code.
        if (messageControl != null) {
            messageControl.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume(), so onEvent already returns true during the rest of the
        // resume.
        resumed = true;
        super.onResume();
        // Resets the unread count, cancels the notification and records chatFriend as the open
        // chat; onPause sets it back to null.
        SessionManager.getInstance().resetUnreadCount();
        SessionManager.getInstance().cancelNotification();
        SessionManager.getInstance().setChatFriend(chatFriend);
        PushManager.getInstance().register(this);
        if (messageControl != null) {
            messageControl.refresh();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        // Undoes the setChatFriend call of onResume, and the draft is saved on every pause.
        SessionManager.getInstance().setChatFriend((ChatFriend) null);
        if (messageControl != null) {
            messageControl.saveDraft();
        }
    }

    @Override
    public boolean onEvent(Object event) {
        // The event is always handed to the handler, even while paused; the return value only says
        // whether the activity is resumed.
        Message message = handler.obtainMessage(1, event);
        handler.sendMessage(message);
        return resumed;
    }

    @Override
    public void onClick(View v) {
        // The banner starts a new chat page for its tagged friend and finishes this one, so the
        // two chats don't stack.
        if (v.getId() == R.id.id_page_content_control_btn) {
            handler.removeMessages(2);
            ChatFriend friend = (ChatFriend) v.getTag();
            Intent intent = new Intent(this, ActCampusPersonalChat.class);
            intent.putExtra("chat_friend", friend);
            startActivity(intent);
            finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Used for both the show step (message 1) and the remove step (message 2). Each call builds a
     * new MoveAnimation from the resting top margin and the personal_chat_move height.
     */
    private void hideWithAnimation(View toHide) {
        handler.removeMessages(2);
        int height = getResources().getDimensionPixelSize(R.dimen.personal_chat_move);
        MoveAnimation animation = new MoveAnimation(toHide, 800, this.buttonTopMargin, height);
        messageControl.setAlwaysDrawnWithCacheEnabled(true);
        toHide.setDrawingCacheEnabled(true);
        toHide.buildDrawingCache(true);
        // A cubic ease-in-out curve: the input is doubled, the first half gives 0.5·x³ and the
        // second half 0.5·((x−2)³+2). For example, 0.25 → 0.5 → 0.0625; 0.5 → 1 → 0.5; 0.75 → 1.5
        // → −0.5 → 0.9375.
        Interpolator interpolator = new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                input *= 2;
                if (input < 1) {
                    return 0.5f * input * input * input;
                }
                input -= 2;
                return 0.5f * (input * input * input + 2);
            }
        };
        animation.setInterpolator(interpolator);
        toHide.startAnimation(animation);
    }

    private void showFriendPopup() {
        // The popup is built once, but the ignore item's label is refreshed on every show.
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.layout_popupwindow_friend, null);
            View addButton = contentView.findViewById(R.id.id_popup_add);
            View ignoreButton = contentView.findViewById(R.id.id_popup_ignore);
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    UserEntity entity = new UserEntity();
                    entity.setId(friendId);
                    entity.setName(StringUtils.isEmpty(chatFriend.getFriendAlias()) ? chatFriend.getFriendName() : chatFriend.getFriendAlias());
                    entity.setAvatar(chatFriend.getFriendAvatar());
                    getActionDialog().reset();
                    getActionDialog().showForUser(entity);
                }
            });
            ignoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    getIgnoreDialog().show();
                }
            });
            popupWindow = new PopupWindow(contentView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A background, together with outside-touchable and focusable, lets a touch outside
            // the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        // While messages are enabled, the item offers ignoring; otherwise it offers enabling them
        // again.
        if (isPmEnabled()) {
            ((TextView) popupWindow.getContentView().findViewById(
                    R.id.id_popup_ignore)).setText(R.string.ignore_message);
        } else {
            ((TextView) popupWindow.getContentView().findViewById(
                    R.id.id_popup_ignore)).setText(R.string.enable_message);
        }
        // Anchored below the hall head's menu view, 5 px down.
        popupWindow.showAsDropDown(switchCampusView, 0, 5);
    }

    private FriendActionDialog getActionDialog() {
        // Created once, with this activity as its dismiss listener, so every close of the dialog
        // runs onDismiss.
        if (actionDialog == null) {
            actionDialog = new FriendActionDialog(this);
            actionDialog.init();
            actionDialog.setOnDismissListener(this);
        }
        return actionDialog;
    }

    private ConfirmDialog getIgnoreDialog() {
        if (ignoreDialog == null) {
            ignoreDialog = new ConfirmDialog.Builder(this)
                    .setTitle(R.string.menu_dialog_default_title)
                    .setMessage(R.string.ignore_message_tips)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // isPmEnabled is read at tap time. While messages are enabled
                                    // this shields the friend (shield true); otherwise it turns
                                    // them back on.
                                    toggleShield(friendId, isPmEnabled());
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
        }
        // The message is rebuilt on each call so it matches the current flag and name; a null
        // chatFriend gives an empty name.
        if (isPmEnabled()) {
            ignoreDialog.setMessage(getString(R.string.ignore_message_tips,
                    chatFriend != null ? chatFriend.getFriendName() : ""));
        } else {
            ignoreDialog.setMessage(getString(R.string.enable_message_tips,
                    chatFriend != null ? chatFriend.getFriendName() : ""));
        }
        return ignoreDialog;
    }

    private boolean isPmEnabled() {
        // Messages count as enabled unless the friend's flag is exactly 10; with no chat friend
        // they count as enabled.
        return chatFriend == null ? true
                : chatFriend.getPmFlag() != 10;
    }

    private void toggleShield(String friendId, boolean shield) {
        // An unfinished earlier task is cancelled first, so its onPostExecute does not run and
        // only the latest toggle shows a toast.
        if (shieldTask != null
                && shieldTask.getStatus() != AsyncTask.Status.FINISHED) {
            shieldTask.cancel(true);
            shieldTask = null;
        }
        shieldTask = new ShieldFriendTask(shield);
        // The flag is passed as a String; shieldFriend compares it with String.valueOf(true).
        shieldTask.execute(friendId, String.valueOf(shield));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close of the action dialog. Action 1 runs AddFriendTask with the selected
        // value and input text, action 3 runs ReportUserTask with the input text, and any other
        // action does nothing.
        switch (getActionDialog().getSelectedAction()) {
            case 1:
                new AddFriendTask(friendId, 0, getActionDialog().getSelectedValue(), getActionDialog().getInputText()).execute();
                break;
            case 3:
                new ReportUserTask(getActionDialog().getInputText()).execute(this.friendId);
                break;
        }
    }

    /**
     * Sends the shield or unshield request off the main thread and toasts the outcome on
     * completion.
     */
    private class ShieldFriendTask extends AsyncTask<String, Void, Integer> {

        private boolean shield;

        public ShieldFriendTask(boolean shield) {
            this.shield = shield;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return shieldFriend(params);
        }

        protected Integer shieldFriend(String... params) {
            String friendId = params[0];
            String shield = params[1];
            int result = 0;
            try {
                Map<String, String> requestValues = new HashMap<String, String>();
                requestValues.put("user_id", AccountManager.getUserId());
                requestValues.put("friend_user_id", friendId);
                // A shield value of "true" sends status 0 and anything else sends 1; shielding a
                // friend therefore posts status=0.
                int status = String.valueOf(true).equals(shield) ? 0 : 1;
                List<RequestParam> parameters = new ArrayList<RequestParam>();
                RequestParam param = new RequestParameterImpl();
                param.setName("status");
                param.setValue(String.valueOf(status));
                parameters.add(param);
                BaseServerResponse response = FriendProcessor.getInstance().
                        request(requestValues, ApiUrls.FRIEND_PM_STATUS, null, parameters, BaseServerResponse.class);
                // A null or empty response leaves both flags unchanged but still counts as success
                // (result 0).
                if (response != null) {
                    if (!StringUtils.isEmpty(response.getResponse())) {
                        String code = response.getResponse();
                        if (chatFriend != null) {
                            // The server's response string becomes the new flag, so later
                            // isPmEnabled calls see it; FriendProcessor stores the same code for
                            // this friend.
                            chatFriend.setPmFlag(IdParser.parseInt(code));
                        }
                        FriendProcessor.getInstance().updateFriendPmFlag(friendId, code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one thrown by the request, makes the result -1, which
                // shows the error toast.
                result = -1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected void showResult(Integer result) {
            // The result picks success or error, and the shield field picks the shield or unshield
            // wording.
            switch (result) {
                case -1:
                    Toast.makeText(AppContext.getContext(),
                            shield ? R.string.shield_error
                                    : R.string.unshield_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(AppContext.getContext(),
                            shield ? R.string.shield_success
                                    : R.string.unshield_success,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
