/*
 * Runs a one-to-one chat screen on Android. It reads the other party and the current identity from
 * the launching Intent, then lists stored messages from a content provider. It also restores and
 * saves an unsent draft and starts background loaders for replies, tricks, blocking, avatar
 * updates and applications. initUIData must run first because it sets otherUserId and myUserId,
 * which every loader bundle, query argument and notification flag reads afterwards. Local query
 * results set lastChatTime, which syncReadState hands to GpChatProcessor on resume and pause. Each
 * HTTP loader calls back into a handler that destroys the loader and turns the returned status
 * code into a toast, a dialog or a view update.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActComplain;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BlockPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatListView;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.campuscloud.task.GpMemberLoader2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.model.server.campus.GpChatEditMsg;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.SettingsCache;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for ChatListView that also serves the edit-message, apply and block presenter
 * interfaces; every background request it starts is a loader keyed by an R.id value, so each kind
 * of request has one slot that is either reused (initLoader) or replaced (restartLoader).
 */
public class ChatPresenter extends
        BasePresenter3<ChatListView> implements
        EditMsgPresenter<ChatListView>, ApplyPresenter<ChatListView>, BlockPresenter<ChatListView> {
    private static final String TAG = ChatPresenter.class.getSimpleName();
    /**
     * Time of the newest locally stored message, kept as a string; it stays null until a local
     * query returns rows, and syncReadState does nothing while it is empty or "0".
     */
    protected String lastChatTime = null;
    /**
     * Id of the chat partner; also the selection argument for the message and session queries, so
     * nearly every method depends on it being set by initUIData.
     */
    protected String otherUserId;
    /**
     * Identity the current user chats under, taken from the "my_user_id" extra; it may be null, in
     * which case no title is shown and syncReadState skips its update.
     */
    protected String myUserId;
    /**
     * Stays true until a local query returns at least one row, and is passed to showChats so the
     * view can tell the first filled load from later refreshes.
     */
    private boolean initialLoad = true;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            CacheUser cacheUser = null;
            // Sources are tried in order: a serialized CacheUser, then a ChatFriend, then loose
            // userId/name/avatar extras, so a CacheUser extra wins when several are present.
            if (intent.hasExtra("cache_user")) {
                cacheUser = (CacheUser) intent.getSerializableExtra("cache_user");
                if (cacheUser != null) {
                    otherUserId = cacheUser.userId;
                }
            }
            if (cacheUser == null && intent.hasExtra("chat_friend")) {
                ChatFriend chatFriend = (ChatFriend) intent.getSerializableExtra("chat_friend");
                if (chatFriend != null) {
                    cacheUser = chatFriend.getCacheUser();
                    otherUserId = chatFriend.friendId;
                }
            }

            // This fallback always builds a CacheUser, even if the extras are absent, so the
            // cacheUser.userId read below never dereferences null, though otherUserId itself can
            // still end up null.
            if (cacheUser == null) {
                otherUserId = intent.getStringExtra("userId");
                String userName = intent.getStringExtra("name");
                String avatar = intent.getStringExtra("avatar");
                cacheUser = new CacheUser(otherUserId, userName, avatar);
            }
            myUserId = intent.getStringExtra("my_user_id");
            // Overwrites the value from the branches above with the CacheUser's own id, so in the
            // ChatFriend branch friendId is replaced by the user id of chatFriend.getCacheUser().
            otherUserId = cacheUser.userId;
            if (!TextUtils.isEmpty(myUserId)) {
                getView().showChatTitle(myUserId);
            }
            getView().showChatUser(cacheUser);

        }

        // Without a partner id there is nothing to query, so the activity closes; this also covers
        // a null Intent, where otherUserId is never assigned.
        if (TextUtils.isEmpty(otherUserId)) {
            getContext().finish();
        } else {
            // One-shot query of the unread counter; the callbacks destroy this loader after the
            // first result.
            initLoader(R.id.id_show_unread_message, null, unreadCountCallbacks);

            // The type name plus both ids identify the draft, matching the collection that onPause
            // saves through UniverseDataProcessor.
            Bundle args1 = new Bundle();
            args1.putString("type", GpChatEditMsg.class.getName());
            args1.putString("userId", otherUserId);
            args1.putString("my_user_id", myUserId);
            initLoader(R.id.id_edit_msg_restore, args1, new EditMsgLoader(getContext(), this, GpChatEditMsg.class));
            try {
                // Registration is only reached when a partner exists; any exception from
                // registering, such as a second registration of the same subscriber, is swallowed.
                EventBus.getDefault().register(this);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only myUserId is written, under the same key initUIData reads from the Intent.
        if (myUserId != null)
            outState.putString("my_user_id", myUserId);
    }

    @Override
    public void onResume() {
        // Notification work runs on a pool thread: it cancels NOTIFY_TYPE_4 notifications and
        // flags this partner, and onPause removes the same flag.
        ThreadPools.ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_4});
                NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_4, otherUserId);
            }
        });
        // Passes the partner id to GpChatProcessor.setMyUserId before the base resume runs.
        ProcessorFactory.getProcessor(GpChatProcessor.class).setMyUserId(otherUserId);
        super.onResume();
        // Uses whatever lastChatTime the most recent local query left, so on the first resume it
        // may still be null and the update is skipped.
        syncReadState();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the session row whose _id equals otherUserId and shows its _unread value once.
     */
    private LoaderManager.LoaderCallbacks<Cursor> unreadCountCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ProviderUris.URI_GP_CHAT_SESSION);
            loader.setSelection("_id = ?");
            loader.setSelectionArgs(new String[]{otherUserId});
            return loader;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
            int unReadCount = 0;
            // A missing row or column leaves the count at 0, and any count of 0 or below shows
            // nothing; for example _unread = 3 calls showChatCount(3).
            if (data != null && data.moveToFirst()) {
                int colIndex = data.getColumnIndex("_unread");
                if (colIndex != -1)
                    unReadCount = data.getInt(colIndex);
            }

            if (unReadCount > 0) {
                getView().showChatCount(unReadCount);
            }
            // Destroyed after the first result so later changes to the session row do not show the
            // count again.
            ChatPresenter.this.destroyLoader(R.id.id_show_unread_message);
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

        }
    };

    @Override
    public void onEditLoaded(android.support.v4.content.Loader<EditMsg> loader, EditMsg editMsg) {
        this.destroyLoader(loader.getId());
        PMSendEditorView editView = getView().getSendEditor();
        // A stored draft is put back only when the input box is empty, so text already typed is
        // not overwritten; a null draft or message leaves the editor unchanged.
        if (editMsg != null) {
            if (editMsg.message != null) {
                if (TextUtils.isEmpty(editView.getEditText()))
                    editView.setEditText(editMsg.message);
            }
        }
    }

    /**
     * 本地数据库请求Uri
     */
    @Override
    public Uri getLocalDBQueryUri() {
        //匿名聊天
        if(TextUtils.equals(myUserId, LoochaCookie.getVisitorAnonymousId())){
            // Chosen when myUserId equals the visitor anonymous id; any other identity, including
            // null, uses URI_GP_CHAT.
            return ProviderUris.URI_ANONY_GP_CHAT;
        }

        return ProviderUris.URI_GP_CHAT;
    }

    /**
     * 本地数据库查询条件
     */
    @Override
    public String getLocalDBQuerySelection() {
        return "_mid=?";
    }

    /**
     * 本地数据库查询条件
     */
    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // Matches _mid against the partner id, so only this conversation is listed.
        return new String[]{otherUserId};
    }

    /**
     * 本地数据库排序顺序
     */
    @Override
    public String getLocalDBQuerySortOrder() {
        // Ascending order puts the newest message last, which onLocalDBQueryFinished relies on
        // when it calls moveToLast.
        return "_time ASC ";
    }

    /**
     * 本地数据库请求返回结果
     */
    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        if (cursor != null) {
            // The last row is the newest; its time becomes lastChatTime, and the avatars of both
            // participants are pushed to GpChatProcessor under that row's chat id.
            if (cursor.moveToLast()) {
                CacheGpChat cacheGpChat = new CacheGpChat();
                cacheGpChat.fromCursor(cursor);
                lastChatTime = String.valueOf(cacheGpChat.getTime());
                ProcessorFactory.getProcessor(GpChatProcessor.class).updateChatRole(cacheGpChat.otherMid, cacheGpChat.otherAvatar, cacheGpChat.chatId);
                ProcessorFactory.getProcessor(GpChatProcessor.class).updateChatRole(cacheGpChat.myMid, cacheGpChat.myAvatar, cacheGpChat.chatId);
            }
        }
        // Called even for a null or empty cursor so the view can clear or show an empty list.
        getView().showChats(cursor, false, initialLoad);
        // initialLoad only flips after a non-empty result, so an empty first query keeps later
        // loads marked as initial.
        if (cursor != null && cursor.getCount() > 0) {
            initialLoad = false;
        }
    }

    /**
     * 远程数据库请求正在执行
     */
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns null, so this presenter produces no network data; messages come from the local
        // provider.
        return null;
    }

    @Override
    public void onPause() {
        // Read state is synced before leaving, using the last time the local query recorded.
        syncReadState();
        // The draft is saved twice: in SettingsCache under the key String.valueOf(10) and the
        // partner id, and as a one-item GpChatEditMsg collection tagged with the type name and
        // partner id that EditMsgLoader later reads.
        String content = getView().getSendEditor().getEditText();
        GpChatEditMsg editMsg = new GpChatEditMsg();
        editMsg.message = content;
        UniverseDataCollection<GpChatEditMsg> collection = new UniverseDataCollection<GpChatEditMsg>();
        collection.userId = otherUserId;
        collection.type = GpChatEditMsg.class.getName();
        collection.dataList = new ArrayList<GpChatEditMsg>();
        collection.dataList.add(editMsg);
        SettingsCache.getInstance().save(String.valueOf(10), otherUserId, content);
        ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseDataPage(collection, "", null, null, null, 1, null, myUserId);
        super.onPause();
        // Mirror of onResume: removes this partner's flag, then cancels NOTIFY_TYPE_4
        // notifications, on a pool thread.
        ThreadPools.ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_4, otherUserId);
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_4});
            }
        });
        // Looks up the chat id for each user id and stores all four values together through
        // updateChatInfo.
        GpChatProcessor gpChatProcessor = ProcessorFactory.getProcessor(GpChatProcessor.class);
        String otherMid = gpChatProcessor.getChatId(otherUserId);
        String myMid = gpChatProcessor.getChatId(myUserId);
        gpChatProcessor.updateChatInfo(otherUserId, myUserId, otherMid, myMid);
    }

    /**
     * Sends lastChatTime as the read position for this pair only when both ids are present and the
     * time is non-empty and not "0"; for example, a conversation whose newest row has time 0 is
     * never synced.
     */
    protected void syncReadState() {
        if (TextUtils.isEmpty(otherUserId) || TextUtils.isEmpty(lastChatTime) || "0".equals(lastChatTime)) {
            return;
        }
        if (TextUtils.isEmpty(myUserId))
            return;
        ProcessorFactory.getProcessor(GpChatProcessor.class).updateChatMember(myUserId, otherUserId, lastChatTime);
    }

    @Override
    public void setStatus(int viewId) {
        switch (viewId) {
            case R.id.id_block://屏蔽/取消屏蔽
                Bundle params = new Bundle();
                params.putString("userId", otherUserId);
                params.putString("my_user_id", myUserId);
                // Starts a block toggle; because initLoader is used, a toggle already in progress
                // under id_block is reused instead of starting a second one.
                initLoader(R.id.id_block, params, new BlockUserLoader(getContext(), this));
                break;
            case R.id.id_enter:
                // Opens the main screen and finishes this chat so it is not left on the back
                // stack.
                Intent intent = new Intent(getContext(), ActNewMain.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                getContext().finish();
                break;
            case R.id.id_match:
                StatisticsAgentUtil.onEvent(getContext(), "E_10_6_3");
                // Opens the anonymous main screen with rematch set to true and finishes this chat.
                intent = new Intent(getContext(), ActAnonymousMain.class);
                intent.putExtra("rematch", true);
                CampusActivityManager.launchIntent(getContext(), intent);
                getContext().finish();
                break;
            case R.id.id_trick:
                // A trick request only starts when no loader with this id exists; onTrickFinished
                // destroys it, so the next tap after a reply works again.
                Loader trickLoader = getContext().getSupportLoaderManager().getLoader(R.id.id_trick);
                if (trickLoader == null) {
                    Bundle args = new Bundle();
                    args.putString("userId", otherUserId);
                    args.putString("my_user_id", myUserId);
                    initLoader(R.id.id_trick, args, new TrickLoader(getContext(), this));
                }
                break;
            case R.id.id_user_forbid://举报
                StatisticsAgentUtil.onEvent(getContext(), "E_10_6_4");
                // Opens the complaint screen for the partner with symbol 2; this screen stays
                // open.
                intent = new Intent(getContext(), ActComplain.class);
                intent.putExtra("userId", otherUserId);
                intent.putExtra("symbol", 2);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_campus_register:
                intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
        }
    }

    @Override
    public void setBlockInfo(String messageId, String requestType) {
        // Sends a reply with option requestType to message messageId through ResponseLoader; the
        // result reaches onAnswerFinished.
        Bundle params = new Bundle();
        params.putString("friendUserId", otherUserId);
        params.putString("message_id", messageId);
        params.putString("option", requestType);
        params.putString("my_user_id", myUserId);
        initLoader(R.id.id_response, params, new ResponseLoader(getContext(), this));
    }

    @Override
    public void blockUser(String avatarPath) {
        // The visitor flag is true when no one is logged in. restartLoader means a new avatar path
        // replaces any pending request under id_anony_avatar.
        Bundle bundle = new Bundle();
        bundle.putString("user_avatar", avatarPath);
        if (LoochaCookie.isLoggedIn())
            bundle.putBoolean("is_visitor_anony_user", false);
        else
            bundle.putBoolean("is_visitor_anony_user", true);
        restartLoader(R.id.id_anony_avatar, bundle, new GpMemberLoader2(getContext(), this));
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, EntityWrapper wrapper) {
        // Destroys the finished loader first so the same id can run again. A status of "0" shows
        // the success toast even when the entity is null, while the avatar update and scroll need
        // a GpMember.
        this.destroyLoader(loader.getId());
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), "0")) {
            GpMember module = (GpMember) wrapper.getEntity();
            if (module != null) {
                ProcessorFactory.getProcessor(GpChatProcessor.class).updateChatRole(module.userId, module.avatar, null);
                getView().scrollToEnd();
            }

            ToastHelper.showToastWithDuration(getContext(), R.string.upload_student_card_successful, 0, 1);
        }

    }

    @Override
    public void blockChat(CacheGpChat chat) {
        // Sends the chat entry to AgreeApplyLoader with the same login-based visitor flag;
        // restartLoader replaces any pending request.
        Bundle bundle = new Bundle();
        bundle.putSerializable("cacheFriend", chat);
        if (LoochaCookie.isLoggedIn())
            bundle.putBoolean("is_visitor_anony_user", false);
        else
            bundle.putBoolean("is_visitor_anony_user", true);
        restartLoader(R.id.id_agree_apply, bundle, new AgreeApplyLoader(getContext(), this));
    }

    /**
     * Maps reply statuses: "0" clears the input, "7004" shows the already-answered toast, and
     * "7008" opens the block dialog; any other code shows nothing.
     */
    void onAnswerFinished(Loader<EntityWrapper<GpChat>> loader, EntityWrapper<GpChat> wrapper) {
        this.destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            getView().clearInput();
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7004")) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.u_answered_question, 0, 1);
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7008")) {
            showBlockDialog(wrapper.getStatusCode());
        }
    }

    /**
     * Maps trick statuses to a toast each. For "7002", an empty key or one starting with
     * "/avatar/" shows an in-chat error asking for an avatar upload instead of the max-reached
     * toast. "7008" opens the block dialog.
     */
    void onTrickFinished(Loader<EntityWrapper<GpChat>> loader, EntityWrapper<GpChat> wrapper) {
        this.destroyLoader(loader.getId());
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            getView().clearInput();
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7013")) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.no_enough_trick_questions, 0, 1);
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7009")) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.not_receive_message, 0, 1);
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7001") || TextUtils.equals(wrapper.getStatusCode(), "7005")) {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.have_unanswered_question, 0, 1);
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7002")) {
            GpChatPresenter gpChatPresenter = ProcessorFactory.getProcessor(GpChatPresenter.class);
            String userName = gpChatPresenter.buildGpChatKey(myUserId, null);
            if (TextUtils.isEmpty(userName) || userName.startsWith("/avatar/"))
                getView().showChatError(getContext().getString(R.string.str_upload_avatar_match));
            else
                ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.trick_reach_max, 0, 1);
        } else if (TextUtils.equals(wrapper.getStatusCode(), "7008")) {
            showBlockDialog(wrapper.getStatusCode());
        }
    }

    /**
     * Background request for a trick question to the partner; the identity is hidden when myUserId
     * is the visitor anonymous id.
     */
    static class TrickLoader extends HTTPDataLoader {

        public TrickLoader(Context context, ChatPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadTrickChat();
        }

        public GpChat loadTrickChat() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String userId = args.getString("userId");
            String myUserId = args.getString("my_user_id");
            boolean hideIdentify = TextUtils.equals(myUserId, LoochaCookie.getVisitorAnonymousId());
            return ProcessorFactory.getProcessor(GpChatPresenter.class).fetchGpChatByUser(userId, myUserId, hideIdentify);
        }

        @Override
        public void processFinishedResult(Loader loader, EntityWrapper data) {
            // The presenter may be gone by the time the result arrives; the result is then
            // dropped.
            if (getPresenter() != null) {
                ((ChatPresenter) getPresenter()).onTrickFinished(loader, data);
            }
        }
    }

    /**
     * Background request that sends a reply to one message; the hidden-identity rule is the same
     * as in TrickLoader.
     */
    static class ResponseLoader extends HTTPDataLoader {

        public ResponseLoader(Context context, ChatPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadResponse();
        }

        public GpChat loadResponse() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String friendUserId = args.getString("friendUserId");
            String messageId = args.getString("message_id");
            String option = args.getString("option");
            String myUserId = args.getString("my_user_id");
            boolean hideIdentify = TextUtils.equals(myUserId, LoochaCookie.getVisitorAnonymousId());
            return ProcessorFactory.getProcessor(GpChatPresenter.class).sendGpChat(friendUserId, messageId, option, hideIdentify);
        }

        @Override
        public void processFinishedResult(Loader loader, EntityWrapper data) {
            if (getPresenter() != null) {
                ((ChatPresenter) getPresenter()).onAnswerFinished(loader, data);
            }
        }
    }

    /**
     * Background request that saves an application chat entry. It does not override
     * processFinishedResult, so no status-code handling here; it only runs the base result path
     * and then destroys its loader.
     */
    static class AgreeApplyLoader extends HTTPDataLoader {
        public AgreeApplyLoader(Context context, ChatPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadAgreeApply();
        }

        public GpChat loadAgreeApply() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            CacheGpChat cacheGpChat = (CacheGpChat) args.getSerializable("cacheFriend");
            // Unlike the other loaders, the hide flag comes from the bundle (not logged in) rather
            // than from comparing myUserId with the visitor anonymous id.
            boolean hideIdentify = args.getBoolean("is_visitor_anony_user");
            GpChatPresenter gpChatPresent = ProcessorFactory.getProcessor(GpChatPresenter.class);
            return gpChatPresent.saveGpChat(cacheGpChat, hideIdentify);
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((ChatPresenter) getPresenter()).destroyLoader(loader.getId());
        }
    }

    /**
     * On "0" the block set has already been updated by toggleBlock, so reading it here gives the
     * new state, which is passed to setCommentEnabled.
     */
    public void onBlockFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        this.destroyLoader(loader.getId());
        //block success / fail
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
            boolean isBlock = LoochaCookie.containsGroupMember("anony_block_user_set", otherUserId, myUserId);
            getView().setCommentEnabled(isBlock);
        }
    }

    /**
     * Only "7008" opens the dialog; any other code does nothing. The positive button restarts the
     * block loader, which flips the block state for this pair.
     */
    void showBlockDialog(String statusCode) {
        if (TextUtils.equals(statusCode, "7008")) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTextContentRes(R.string.u_block_other_cant_send_msg)
                    .setPositiveButtonRes(R.string.enable_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle params = new Bundle();
                            params.putString("userId", otherUserId);
                            params.putString("my_user_id", myUserId);
                            restartLoader(R.id.id_block, params, new BlockUserLoader(getContext(), ChatPresenter.this));
                        }
                    })
                    .setNegativeButtonRes(R.string.cancel, null).build().show();

        }

    }

    /**
     * Background request that flips the block state of the partner for the current identity.
     */
    static class BlockUserLoader extends HTTPDataLoader {
        public BlockUserLoader(Context context, ChatPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return toggleBlock();
        }

        public Void toggleBlock() throws ConnectException, HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            String myUserId = getBundleArgs().getString("my_user_id");
            boolean hideIdentify = TextUtils.equals(myUserId, LoochaCookie.getVisitorAnonymousId());
            GpChatPresenter gpChatPresenter = ProcessorFactory.getProcessor(GpChatPresenter.class);
            // Sends 0 when the pair is already in anony_block_user_set, else 1. The local set is
            // updated only after markGpChatRead returns, so a thrown exception leaves it
            // unchanged; for example, an unblocked pair sends "1" and is then added.
            int block = LoochaCookie.containsGroupMember("anony_block_user_set", userId, myUserId) ? 0 : 1;
            gpChatPresenter.markGpChatRead(userId, String.valueOf(block), hideIdentify);
            if (block == 1)
                LoochaCookie.addGroupMember("anony_block_user_set", userId, myUserId);
            else
                LoochaCookie.removeGroupMember("anony_block_user_set", userId, myUserId);
            return null;
        }

        @Override
        public void processFinishedResult(Loader loader, EntityWrapper data) {
            if (getPresenter() != null) {
                ((ChatPresenter) getPresenter()).onBlockFinished(loader, data);
            }
        }
    }

    /**
     * Delivered on the main thread so the dialog can be built; only events with actionStatusCode
     * are handled, and their code is passed on as text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent event) {
        if (TextUtils.equals(event.getAction(), BroadcastActions.actionStatusCode)) {
            showBlockDialog(String.valueOf(event.getCode()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 7 forwards the returned message content to the selected friends,
                // but only when the Intent, the friend list and the content list are all present
                // and non-empty.
                case 7:
                    if (data != null) {
                        ArrayList<CacheFriend> chatFriendList = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
                        MessageContent messageContent = (MessageContent) data.getSerializableExtra("message_content");
                        if (messageContent != null && chatFriendList != null && !chatFriendList.isEmpty()) {
                            List<Object> list = messageContent.getContentList();
                            if (!list.isEmpty()) {
                                PrivateChatPresenter.forwardMessages(chatFriendList, list);
                            }
                        }
                    }
                    break;
            }
        }
    }
}
