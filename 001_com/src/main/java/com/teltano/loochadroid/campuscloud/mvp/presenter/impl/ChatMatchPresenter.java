/*
 * Drives a chat-matching screen: it runs a match request through MatchLoader, shows one of seven
 * rotating states on the view while it waits, and opens an anonymous chat once the server returns
 * a partner. initUIData registers a connectivity receiver that onDestroy unregisters, and
 * startMatch starts both the rotation and the request. A failed or empty match is retried at once
 * while the network is up; the receiver restarts the request when connectivity returns and no
 * match is pending. onPause stops the rotation, drops the match loader and runs CancelMatchLoader
 * to tell the server matching has stopped.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MatchPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PositionView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.GossipResponse;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChatMatchPresenter<V extends PositionView> extends BasePresenter2<V> implements MatchPresenter<V> {
    private static final String TAG = ChatMatchPresenter.class.getSimpleName();
    /**
     * Created on the first startMatch call and reused by every later restart, including those from
     * onMatchResult and the connectivity receiver.
     */
    MatchLoader matchLoader;
    /**
     * Message 1 updates the view and posts itself again after 4500 ms, so it keeps running until
     * something removes message 1.
     */
    Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getView().setViewState(nextRandomIndex());
                rotationHandler.sendEmptyMessageDelayed(1, 4500);
            }
        }
    };
    /**
     * The index returned by the previous nextRandomIndex call, or -1 before the first call.
     */
    private int lastIndex = -1;
    private boolean fromHomepage = false;
    /**
     * Kept up to date by connectivityReceiver; onMatchResult reads it to decide whether to retry.
     */
    boolean networkAvailable = true;
    //是否处于匹配过程当中
    boolean matchPending = true;
    /**
     * Indexes already shown in the current cycle; nextRandomIndex clears it once all seven have
     * been used.
     */
    List<Integer> recentIndexes = new ArrayList<>();


    @Override
    public void initUIData() {
        super.initUIData();
        // The flag is read from the activity's launch intent and later passed on to the chat
        // screen.
        Intent intent = getContext().getIntent();
        if (intent != null && intent.hasExtra("from_homepage"))
            fromHomepage = intent.getBooleanExtra("from_homepage", false);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is unregistered in onDestroy, so the two calls must stay paired.
        getContext().registerReceiver(connectivityReceiver, connectivityFilter);
    }

    //启动匹配
    @Override
    public void startMatch() {
        // Removing any pending message 1 first keeps only one rotation loop alive when startMatch
        // is called again.
        rotationHandler.removeMessages(1);
        rotationHandler.sendEmptyMessage(1);

        matchPending = true;

        if (null == matchLoader) {
            matchLoader = new MatchLoader(getContext(), this);
        }
        restartLoader(R.id.id_match, null, matchLoader);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initUIData registered.
        getContext().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Sends the stop-matching call to the server and then destroys itself once the result arrives.
     */
    static class CancelMatchLoader extends HTTPDataLoader {
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return setAutoMatchEnabled();
        }

        public CancelMatchLoader(Context context, ChatMatchPresenter presenter) {
            super(context, presenter);
        }

        public Void setAutoMatchEnabled() throws ConnectException, HttpException, HttpRequestStatusException {
            // true is passed when the user is not logged in, that is, for a visitor.
            boolean status = !LoochaCookie.isLoggedIn();
            ProcessorFactory.get(GpChatPresenter.class).setGpChatEnabled(status);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            if (getPresenter() != null)
                ((ChatMatchPresenter) getPresenter()).destroyLoader(loader.getId());
        }
    }


    //匹配返回
    void onMatchResult(Loader<EntityWrapper<GossipResponse>> loader, EntityWrapper<GossipResponse> result) {
        // matchPending is cleared here and set again only on the paths that restart the loader, so
        // the connectivity receiver can restart a match that ended without a retry.
        destroyLoader(loader.getId());
        matchPending = false;
        if (null == result)
            return;
        //成功
        if (TextUtils.equals(result.getStatusCode(), "0")) {
            GossipResponse response = result.getEntity();
            if (response != null) {
                final GpMember gpMember = response.gpMember;
                final GpChat chat = response.chat;
                LogUtil.d(TAG, "match return");
                String userId = null;
                String name = null;
                String avatar = null;
                // Partner details come from the chat when it is present, with the member as the
                // fallback; only the chat is saved locally before the screen opens.
                if (chat != null) {
                    userId = chat.otherId;
                    name = chat.otherName;
                    avatar = chat.otherAvatar;
                    ProcessorFactory.get(GpChatProcessor.class).saveChat(chat, -3);
                } else if (gpMember != null) {
                    userId = gpMember.userId;
                    name = gpMember.name;
                    avatar = gpMember.avatar;
                }
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(name)) {
                    ChatFriend newUser = new ChatFriend(userId, name, avatar);
                    Intent intent = new Intent(getContext(), ActAnonymousChat.class);
                    intent.putExtra("from_homepage", fromHomepage);
                    intent.putExtra("chat_friend", newUser);
                    // A logged-in user is identified by account id; a visitor by an anonymous id.
                    if (LoochaCookie.isLoggedIn()) {
                        intent.putExtra("my_user_id", LoochaCookie.getLoochaUserId());
                    } else {
                        intent.putExtra("my_user_id", LoochaCookie.getVisitorAnonymousId());
                    }
                    CampusActivityManager.launchIntent(getContext(), intent);
                    // This screen is finished so that leaving the chat does not return to the
                    // matching screen.
                    getContext().finish();
                } else {
                    // A response without a usable user id and name is retried like a failure,
                    // unless the HTTP code is -1 or the network is down.
                    if (result.getHttpCode() != -1 && networkAvailable) {
                        LogUtil.d(TAG, "restart match loader");
                        matchPending = true;
                        restartLoader(R.id.id_match, null, matchLoader);
                    }
                }
            }
        } else if (TextUtils.equals(result.getStatusCode(), "7003")) {
            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.visitor_reach_max_match_limit, Toast.LENGTH_SHORT, 1);
            Intent intent = new Intent(getContext(), ActNewMain.class);
            CampusActivityManager.launchIntent(getContext(), intent);
            getContext().finish();
        } else {
            // An HTTP code of -1 or a lost network stops the retry; the connectivity receiver
            // restarts it later because matchPending stays false.
            if (result.getHttpCode() != -1 && networkAvailable) {
                LogUtil.d(TAG, "restart match loader");
                matchPending = true;
                restartLoader(R.id.id_match, null, matchLoader);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        rotationHandler.removeMessages(1);
        // A match request is dropped only if one was ever started; the cancel request is then sent
        // under its own loader id.
        if (null != matchLoader) {
            destroyLoader(matchLoader.getId());
            restartLoader(R.id.id_cancel_match, null, new CancelMatchLoader(getContext(), this));
        }

    }

    static class MatchLoader extends HTTPDataLoader {
        /**
         * Holds the fetched response until processFinishedResult delivers it, so a re-run before
         * delivery returns the same response instead of calling the server again.
         */
        private GossipResponse cachedResponse;

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchMatch();
        }

        public MatchLoader(Context context, ChatMatchPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Sends true when the user is not logged in, so the server knows a visitor is asking.
         */
        public GossipResponse fetchMatch() throws ConnectException, HttpException, HttpRequestStatusException {
            if (cachedResponse != null) {
                return cachedResponse;
            } else {
                boolean status = !LoochaCookie.isLoggedIn();
                cachedResponse = ProcessorFactory.get(GpChatPresenter.class).fetchGossip(status);
                return cachedResponse;
            }
        }

        @Override
        public void processFinishedResult(Loader loader, EntityWrapper result) {
            // Clearing the cache before delivery means the next restart fetches a new match.
            cachedResponse = null;
            if (getPresenter() != null)
                ((ChatMatchPresenter) getPresenter()).onMatchResult(loader, result);
        }
    }

    /**
     * Picks 0 to 6 at random but never repeats the previous pick. A value already used this cycle
     * is replaced by the lowest unused one. For example, with lastIndex 6 and a draw of 6, the
     * pick wraps to 0; if recentIndexes is [3, 0, 5], 0 is then replaced by 1. Once all seven are
     * used, the list is cleared and the draw stands, starting a new cycle.
     */
    public int nextRandomIndex() {
        Random random = new Random();
        // 0~6
        int next = random.nextInt(7);
        if (next == lastIndex) {
            next++;
            if (next >= 7)
                next = 0;
        }
        //避免连续七次抽到相同的成员头像，加一层循环
        boolean avoidLoop = false;
        // The outer loop scans 0 to 6 and the inner loop checks each candidate against the list; j
        // reaching the list size means i is unused.
        if (recentIndexes.contains(next)) {
            int i = 0;
            for (; i < 7; i++) {
                int j = 0;
                for (; j < recentIndexes.size(); j++) {
                    int index = recentIndexes.get(j);
                    if (index == i) {
                        break;
                    }
                }
                if (j >= recentIndexes.size()) {
                    next = i;
                    avoidLoop = true;
                    break;
                }
            }
            if (i >= 7 && !avoidLoop) {
                recentIndexes.clear();
            }
        }
        recentIndexes.add(next);
        lastIndex = next;
        return next;
    }

    /**
     * Tracks network state. On reconnect it restarts the match only when no match request is
     * pending, so a request already in flight is not duplicated.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the action by suffix, so any action ending in ".CONNECTIVITY_CHANGE" is
            // handled.
            if (action.endsWith(".CONNECTIVITY_CHANGE")) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    networkAvailable = true;
                    if (!matchPending)
                        restartLoader(R.id.id_match, null, matchLoader);
                } else
                    networkAvailable = false;


            }
        }
    };
}
