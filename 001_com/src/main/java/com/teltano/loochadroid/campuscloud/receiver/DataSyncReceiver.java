/*
 * Starts background data syncs for four broadcast actions, running them on a two-thread pool held
 * by the receiver. The one-time action syncs the block list and then actions. The login action
 * runs syncs with argument 1 for emotions, friends, groups, notices and personal messages, then
 * group chat. The repeat and private-message actions share one path: it reads a user activity
 * record and runs syncs with argument 0 only for the areas whose counters are positive. Each
 * action is skipped when the user is a campus admin who still needs profile completion. onReceive
 * only queues the work, so the network calls run off the receiver thread.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.circle.api.CommunityNoticeApi;
import com.teltano.loochadroid.circle.community2.CommunityNoticeProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.UserActive;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataSyncReceiver extends BroadcastReceiver {
    /**
     * Two threads, so at most two sync tasks run at once and the rest wait in the queue.
     */
    ExecutorService executor = Executors.newFixedThreadPool(2);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action != null) {
            // An action matching none of the four constants, or a null action, does nothing.
            if (action.equals(BroadcastActions.dataSyncOnceAction)) {
                // Sync is skipped only for a user who is both a campus admin and awaiting profile completion.
                if(!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Login is checked when the task runs, not when it is queued.
                            if (LoochaCookie.isLoggedIn()) {
                                Log.d("DataSync", "begin data syncing once");
                                ProcessorFactory.getProcessor(BlockListProcessor.class).syncData(1);
                                try {
                                    ProcessorFactory.getProcessor(ActionProcessor.class).syncActions();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } else if (action.equals(BroadcastActions.dataSyncRepeatAction)) {
                // The repeat and private-message actions run the same counter-driven sync.
                syncDataByCheckState();
            } else if (action.equals(BroadcastActions.dataSyncPmAction)) {
                syncDataByCheckState();
            } else if (action.equals(BroadcastActions.dataSyncLoginAction)) {
                if(!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (LoochaCookie.isLoggedIn()) {
                                ProcessorFactory.getProcessor(UserEmotionProcessor.class).syncData(1);
                                Log.d("DataSync", "begin data syncing login");
                                ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
                                ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
                                NoticeProcessor.getInstance().syncNotices();

                                ProcessorFactory.getProcessor(PersonalMessageProcessor.class).syncData(1);
                            }
                            // This sits outside the login check, so group chat is synced whether
                            // or not the user is logged in.
                            ProcessorFactory.getProcessor(GpChatProcessor.class).syncData(1);
                        }
                    });
                }

            }
        }
    }

    /**
     * Checks login before queueing and again after fetching the activity record. A null record
     * syncs nothing. For example, friend=2, pm=0, groupMessage=1 and groupSelf=0 run the friend
     * sync, clear groups, and then sync space messages; pm and the other zero counters trigger
     * nothing.
     */
    void syncDataByCheckState(){

        if(!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()){
            if (LoochaCookie.isLoggedIn()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Log.d("DataSync", "syncDataByCheckState");
                            UserActive userActive = ProcessorFactory.getProcessor(UserActiveProcessor.class).getUserActive();
                            if(null != userActive){
                                Log.d("DataSync", "user active table: " + JsonUtil.getJsonString(userActive));
                                if(LoochaCookie.isLoggedIn()){
                                    if(userActive.friend > 0) {
                                        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(0);
                                    }
                                    if(userActive.groupSelf > 0) {
                                        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 0);
                                    }
                                    if(userActive.notice > 0) {
                                        NoticeProcessor.getInstance().syncNotices();
                                    }
                                    if(userActive.pm > 0) {
                                        ProcessorFactory.getProcessor(PersonalMessageProcessor.class).syncData(0);
                                    }
                                    if(userActive.groupMessage > 0){
                                        ProcessorFactory.getProcessor(GroupProcessor.class).clearGroups();

                                        // Space messages are synced here only when groupSelf is
                                        // not positive, that is, when the notifyGroupChange call
                                        // above did not run.
                                        if(!(userActive.groupSelf > 0)){
                                            ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).syncData(0);
                                        }
                                    }
                                    // The processor looked up with the CommunityNoticeApi key is
                                    // cast to CommunityNoticeProcessor to reach its syncData.
                                    if(userActive.communityNotice > 0){
                                        ((CommunityNoticeProcessor) ProcessorFactory.getProcessor(CommunityNoticeApi.class)).syncData(0);
                                    }

                                }
                                // Checked outside the inner login check, so group chat syncs
                                // whenever its counter is positive.
                                if(userActive.gpChat> 0){
                                    ProcessorFactory.getProcessor(GpChatProcessor.class).syncData(0);

                                }
                            }
                        } catch (HttpRequestStatusException httpRequestStatusexception){
                            httpRequestStatusexception.printStackTrace();
                        } catch (HttpException httpException) {
                            httpException.printStackTrace();
                        } catch (ConnectException connectException) {
                            connectException.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
