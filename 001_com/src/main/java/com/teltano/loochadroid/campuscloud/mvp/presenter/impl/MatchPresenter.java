/*
 * Drives the anonymous matching screen. While a match request runs, a handler cycles the view
 * through seven states every 4.5 seconds, and MatchLoader asks the server for a chat partner.
 * onMatchLoaded then does one of three things: it opens ActAnonymousChat for the matched user and
 * closes this screen, it sends visitors over the limit to ActNewMain, or it retries. The connected
 * and loading flags are shared by onMatchLoaded and the connectivity receiver, so a retry happens
 * either at once or when the network returns. initUIData registers the receiver and onDestroy
 * unregisters it. onPause stops the cycle, drops the match loader and runs CancelMatchLoader.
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

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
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
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 匹配
 *
 */
public class MatchPresenter<V extends PositionView> extends BasePresenter2<V> implements LoadablePresenter<V> {
    private static final String TAG = MatchPresenter.class.getSimpleName();
    MatchLoader matchLoader;
    /**
     * Message 1 re-posts itself, so a single send starts a loop that runs until removeMessages(1)
     * is called in load or onPause.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getView().setViewState(nextIndex());
                    // 450 * 10 = 4500 ms between view-state changes.
                    handler.sendEmptyMessageDelayed(1, 450 * 10);
                    break;
            }
        }
    };
    /**
     * The state returned by the last nextIndex call; it starts at -1, so any first pick is
     * allowed.
     */
    private int lastIndex = -1;
    private boolean fromHomepage = false;
    /**
     * Updated by connectivityReceiver, and a failed match is retried at once only while this is
     * true.
     */
    boolean connected = true;
    /**
     * True while a match request is outstanding; the receiver restarts the loader on reconnect
     * only when this is false.
     */
    boolean loading = true;
    /**
     * States shown since the last reset; nextIndex avoids them until all seven have appeared.
     */
    List<Integer> recentIndices = new ArrayList<>();

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // The hasExtra check keeps the default false when the extra is absent.
        if (intent != null && intent.hasExtra("from_homepage")) {
            fromHomepage = intent.getBooleanExtra("from_homepage", false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void load() {
        // Removing pending messages first means repeated load calls still leave only one animation
        // loop running.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        loading = true;
        // The loader is created once and reused, so its cachedResponse survives restarts.
        if (matchLoader == null) {
            matchLoader = new MatchLoader(getContext(), this);
        }
        restartLoader(R.id.id_match, null, matchLoader);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Picks the next of seven view states (0..6) so that it differs from lastIndex and, while
     * possible, from every state in recentIndices. A random pick equal to lastIndex is moved up by
     * one, wrapping 6 to 0. If that pick is already recent, the smallest state not in the list is
     * taken instead. When all seven are recent, the list is cleared and the pick is kept. Example:
     * recentIndices [2, 0], lastIndex 0 and a random 0 gives 1, which is not recent, so 1 is
     * returned and the list becomes [2, 0, 1].
     */
    public int nextIndex() {
        boolean bf = false;
        int index = new Random().nextInt(7);
        if (index == lastIndex) {
            index++;
            if (index >= 7) {
                index = 0;
            }
        }
        if (recentIndices.contains(index)) {
            int i;
            for (i = 0; i < 7; i++) {
                int j = 0;
                // The inner loop is a linear membership test, and j reaching the list size means
                // state i has not been shown yet.
                while (j < recentIndices.size() && recentIndices.get(j) != i) {
                    j++;
                }
                if (j >= recentIndices.size()) {
                    index = i;
                    bf = true;
                    break;
                }
            }
            // Every state was recent, so the history restarts and the kept pick becomes its first
            // entry.
            if (i >= 7 && !bf) {
                recentIndices.clear();
            }
        }
        recentIndices.add(index);
        lastIndex = index;
        return index;
    }

    /**
     * Handles every MatchLoader result. It destroys the loader and clears loading first, so the
     * connectivity receiver may restart the request; each retry path below sets loading back to
     * true.
     */
    void onMatchLoaded(Loader<EntityWrapper<GossipResponse>> loader, EntityWrapper<GossipResponse> wrapper) {
        destroyLoader(loader.getId());
        loading = false;
        if (wrapper != null) {
            if (TextUtils.equals(wrapper.getStatusCode(), "0")) {
                GossipResponse response = wrapper.getEntity();
                if (response != null) {
                    GpMember gpMember = response.gpMember;
                    GpChat gpChat = response.chat;
                    String id = null, name = null, avatar = null;
                    // A chat record takes priority over a member record, and the chat is also
                    // saved through GpChatProcessor with the value -3 before the screen is left.
                    if (gpChat != null) {
                        id = gpChat.otherId;
                        name = gpChat.otherName;
                        avatar = gpChat.otherAvatar;
                        ProcessorFactory.getProcessor(GpChatProcessor.class).saveChat(gpChat, -3);
                    } else if (gpMember != null) {
                        id = gpMember.userId;
                        name = gpMember.name;
                        avatar = gpMember.avatar;
                    }
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                        ChatFriend chatFriend = new ChatFriend(id, name, avatar);
                        Intent intent = new Intent(getContext(), ActAnonymousChat.class);
                        intent.putExtra("from_homepage", fromHomepage);
                        intent.putExtra("chat_friend", chatFriend);
                        // my_user_id is the logged-in user id, or else the visitor anonymous id.
                        boolean loggedIn = LoochaCookie.isLoggedIn();
                        if (loggedIn) {
                            intent.putExtra("my_user_id", LoochaCookie.getLoochaUserId());
                        } else {
                            intent.putExtra("my_user_id", LoochaCookie.getVisitorAnonymousId());
                        }
                        CampusActivityManager.launchIntent(getContext(), intent);
                        getContext().finish();
                    } else {
                        // Clearing the cache makes the next fetch go to the server instead of
                        // returning this response, which has no usable id or name.
                        matchLoader.cachedResponse = null;
                        // There is no retry on HTTP code -1 or while offline; in that case the
                        // connectivity receiver restarts the loader once the network returns,
                        // because loading is now false.
                        if (wrapper.getHttpCode() != -1 && connected) {
                            loading = true;
                            restartLoader(R.id.id_match, null, matchLoader);
                        }
                    }
                }
            } else {
                // Status "7003" shows the visitor match-limit toast and goes to ActNewMain instead
                // of retrying.
                if (TextUtils.equals(wrapper.getStatusCode(), "7003")) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.visitor_reach_max_match_limit, 0, 1);
                    Intent intent = new Intent(getContext(), ActNewMain.class);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    getContext().finish();
                } else {
                    if (wrapper.getHttpCode() != -1 && connected) {
                        loading = true;
                        restartLoader(R.id.id_match, null, matchLoader);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the state cycle, and the pending match request is replaced by a CancelMatchLoader.
        handler.removeMessages(1);
        if (matchLoader != null) {
            destroyLoader(matchLoader.getId());
            restartLoader(R.id.id_cancel_match, null, new CancelMatchLoader(getContext(), this));
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the CONNECTIVITY_ACTION registered in initUIData by its suffix.
            if (action.endsWith(".CONNECTIVITY_CHANGE")) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    connected = true;
                    // Restarts only when no request is outstanding, so a reconnect never starts a
                    // second concurrent match.
                    if (!loading) {
                        restartLoader(R.id.id_match, null, matchLoader);
                    }
                } else {
                    connected = false;
                }
            }
        }
    };

    /**
     * Runs when the screen pauses. It reports the match setting through
     * GpChatPresenter.setGpChatEnabled, passing true for visitors and false for logged-in users,
     * then destroys its own loader through the presenter.
     */
    static class CancelMatchLoader extends HTTPDataLoader {

        public CancelMatchLoader(Context context, MatchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return applyMatchSetting();
        }

        public Void applyMatchSetting() throws ConnectException, HttpException, HttpRequestStatusException {
            boolean visitor = !LoochaCookie.isLoggedIn();
            ProcessorFactory.getProcessor(GpChatPresenter.class).setGpChatEnabled(visitor);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            MatchPresenter presenter = (MatchPresenter) this.getPresenter();
            if (presenter != null) {
                presenter.destroyLoader(loader.getId());
            }
        }
    }

    static class MatchLoader extends HTTPDataLoader {

        /**
         * Holds the last fetched response; onMatchLoaded sets it to null to force a fresh request.
         */
        private GossipResponse cachedResponse;


        public MatchLoader(Context context, MatchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchMatch();
        }

        public GossipResponse fetchMatch() throws ConnectException, HttpException, HttpRequestStatusException {
            // After a non-null response, later fetches return that same response without a new
            // request until the cached response is cleared.
            if (cachedResponse != null) {
                return cachedResponse;
            }
            boolean visitor = !LoochaCookie.isLoggedIn();
            cachedResponse = ProcessorFactory.getProcessor(GpChatPresenter.class).fetchGossip(visitor);
            return cachedResponse;
        }

        /**
         * Forwards the result only while a presenter is attached.
         */
        @Override
        public void processFinishedResult(Loader loader, EntityWrapper entity) {
            MatchPresenter presenter = (MatchPresenter) this.getPresenter();
            if (presenter != null) {
                presenter.onMatchLoaded(loader, entity);
            }
        }
    }
}
