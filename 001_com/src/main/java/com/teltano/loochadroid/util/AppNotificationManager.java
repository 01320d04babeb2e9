/*
 * Extends the shared notification helper with app-specific notices: game prop notices, buzz-friend
 * login alerts, gift notices and server push notices. Each one is turned into an Intent and posted
 * through the inherited display and send methods. Gifts arrive in two steps: addGiftPublisher
 * records the newest gift and the set of distinct publishers, then flushPendingGift or
 * onDisplayNotificationAction posts one notice whose text and extras depend on how many publishers
 * the set holds. notificationCount and the publisher set are shared state that the cancel and
 * clear methods reset, so posting and clearing should both go through this class to keep them in
 * step.
 */
package com.teltano.loochadroid.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingAlert;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.GoodNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NotificationUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 通知显示管理类
 */
public class AppNotificationManager extends NotificationUtils{

    /**
     * Fixed request codes for the buzz alert's content (activity) and cancel (broadcast)
     * PendingIntents; with FLAG_UPDATE_CURRENT a repeat alert updates the existing PendingIntent's
     * extras instead of adding another.
     */
    public int buzzAlertRequestCode = BroadcastActions.resultCode + 20001;
    public int buzzCancelRequestCode = BroadcastActions.resultCode + 20002;
    /**
     * Counts gift and server notices posted since the last cancelNotificationCount; it only
     * decides whether that method cancels anything.
     */
    private int notificationCount = 0;

    /**
     * Newest gift accepted by addGiftPublisher and not yet shown; flushPendingGift posts it once
     * and then clears it.
     */
    private CacheSpaceGift pendingGift;
    /**
     * Distinct publisher ids since the last clear; its size picks the single-sender or
     * multi-sender gift text, and addGiftPublisher caps it.
     */
    private Set<String> publisherIds = new HashSet<String>();

    @Override
    protected void sendMessageNoticeNotification(Object message) {
        // Game prop notices open the pay activity with the notice's background image and text as
        // extras; any other message type goes to the parent handling.
        if(message instanceof GamePropsNotice){
            GamePropsNotice notice = (GamePropsNotice) message;
            Intent intent = new Intent(LoochaApplication.getInstance(), AppDelegate.getInstance().getPayActivity());
            intent.putExtra("notice_background", notice.bgImg);
            intent.putExtra("notice_message",notice.message);
            String title = LoochaApplication.getInstance().getString(R.string.msg_notify_system);
            // The shown body is built from the stored count under the
            // cookie_game_props_notice_count key, not from the notice text.
            String msg = LoochaApplication.getInstance().getString(R.string.activity_props_notify_formate,ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(),"cookie_game_props_notice_count"));
            intent.putExtra("is_from_notice", true);
            onDisplayNotificationAction(R.drawable.ic_launcher, intent, title, msg);
        }else{
            super.sendMessageNoticeNotification(message);
        }
    }

    public void showLoginNotification(LoginNotice loginEntity){
        // A real notification is posted when the app is in the background or LoginNoticeProcessor
        // reports its activity in the foreground; otherwise the alert screen is launched directly,
        // or only a toast is shown over the live room.
        if(LoochaApplication.isBackground() || LoginNoticeProcessor.getInstance().isActivityInForeground()) {
            Intent intent = new Intent(LoochaApplication.getInstance(), ActBuzzingAlert.class);
            intent.putExtra("show_buzz_alert", true);
            String title = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.conversation_notice);
            String msg ="";
            int requestCode = buzzAlertRequestCode;
            int type = loginEntity.type;
            FriendProcessor friendProcessor = ProcessorFactory.getProcessor(FriendProcessor.class);
            String nickName = friendProcessor.getFriendNickname(loginEntity.entity.id);
            String user = loginEntity.entity.name;
            // A non-empty friend nickname replaces the entity name in the text.
            if (!TextUtils.isEmpty(nickName)) user = nickName;
            // Type 1 gives the login text and types 2 and 3 the nearby text; any other type leaves
            // the body empty.
            if (type == 1) {
                msg = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_login, user);
            } else if (type == 2 || type == 3) {
                msg = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_near_by, user);
            }
            intent.putExtra("is_from_notice", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(LoochaApplication.getInstance(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Broadcast for the action made of the package name plus .buzzAlertCancel, passed to
            // sendNotification next to the content intent.
            Intent itBuzzCancel = new Intent(LoochaApplication.getInstance().getPackageName() + ".buzzAlertCancel");
            requestCode = buzzCancelRequestCode;
            PendingIntent buzzCancelPendingIntent = PendingIntent.getBroadcast(LoochaApplication.getInstance(), requestCode, itBuzzCancel, PendingIntent.FLAG_UPDATE_CURRENT);
            int icon = com.teltano.loochadroid.vr.R.drawable.loocha_status_bar_notifications_icon;
            long when = System.currentTimeMillis();
            // Posted under the id_visitor id, which onCancelNotificationAction cancels by that id.
            sendNotification(title, msg, msg, pendingIntent, buzzCancelPendingIntent, icon, when, true, false, true, null, com.teltano.loochadroid.college.R.id.id_visitor);
        }else{
            if (isLiveActivityForeground()) {
                // the live room is on top: only show the message, no alert screen and no vibration
                int type = loginEntity.type;
                FriendProcessor friendProcessor = ProcessorFactory.getProcessor(FriendProcessor.class);
                String nickName = friendProcessor.getFriendNickname(loginEntity.entity.id);
                String user = loginEntity.entity.name;
                if (!TextUtils.isEmpty(nickName)) user = nickName;
                ApplicationUtil.showToast(type == 1
                        ? LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_login, user)
                        : type != 2 && type != 3 ? ""
                        : LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.your_buzz_friend_near_by, user));
                // Returning here also skips the vibration below.
                return;
            }
            Intent it = new Intent(LoochaApplication.getInstance(),ActBuzzingAlert.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CampusActivityManager.launchIntent(LoochaApplication.getInstance(), it);
        }
        // Reached after either the notification or the alert-screen launch, so both vibrate when
        // the buzzing shake setting is on.
        if(CampusSettings.isBuzzingShakeEnabled()){
            NotificationUtils.notifyVibratorWithTime(6000L);
        }
    }
    /**
     * Compares the class name of the top activity in the first entry of getRunningTasks(1) with
     * the live activity class.
     */
    public boolean isLiveActivityForeground(){
        ActivityManager am = (ActivityManager) LoochaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        String classTab = am.getRunningTasks(1).get(0).topActivity.getClassName();
        if (TextUtils.equals(classTab, ActCampusLiveOnOfQiniuSDK.class.getName())) {
            return true;
        }
        return false;
    }
    @Override
    public void onDisplayNotificationAction(Object obj) {
        // Gift objects take the gift path so their title, target and extras follow the publisher
        // count; everything else goes to the parent.
        if(obj instanceof CacheSpaceGift){
            showGiftNotification((CacheSpaceGift) obj);
        }else{
            super.onDisplayNotificationAction(obj);
        }
    }

    public void cancelNotificationCount(){
        // Cancels the notification with an empty tag and the status bar icon id only when a gift
        // or server notice was counted; the count is reset in every case.
        if (mNotificationManager != null && notificationCount > 0) {
            mNotificationManager.cancel("", com.teltano.loochadroid.vr.R.drawable.loocha_status_bar_notifications_icon);
        }
        notificationCount = 0;
    }

    @Override
    public void clearAllNotification() {
        // Also drops the pending gift and the publisher set, so the next gift starts a fresh
        // count.
        super.clearAllNotification();
        clearGiftNotifications();
    }

    @Override
    public void onCancelNotificationAction() {
        // Order: parent cancel, count reset, full clear including gifts, group messages, and last
        // the new-messages notice (empty tag) and the buzz alert posted under id_visitor.
        super.onCancelNotificationAction();
        cancelNotificationCount();
        clearAllNotification();
        clearAllGroupMsg();
        if(mNotificationManager != null){
            mNotificationManager.cancel("", com.teltano.loochadroid.college.R.drawable.bg_new_msgs);
            mNotificationManager.cancel(com.teltano.loochadroid.college.R.id.id_visitor);
        }
    }


    public synchronized void addGiftPublisher(CacheSpaceGift gift) {
        // Ignores null gifts and gifts without a publisher id, and ignores every gift once the set
        // holds 99 ids; a gift from a known publisher still becomes pending, and the set keeps
        // each id once. Example: gifts from A, B, A leave two ids, with the last A gift pending.
        if (gift == null || TextUtils.isEmpty(gift.getPublisher().publisher_id) || publisherIds.size() >= 99) return;
        pendingGift = gift;
        publisherIds.add(gift.getPublisher().publisher_id);
    }

    public void clearGiftNotifications() {
        // Does nothing while no publisher is recorded; otherwise forgets the pending gift and the
        // ids and cancels the notification with the ic_launcher id.
        if (publisherIds.size() > 0) {
            pendingGift = null;
            publisherIds.clear();
            mNotificationManager.cancel(R.drawable.ic_launcher);
        }
    }

    private void showGiftNotification(CacheSpaceGift gift) {
        // Overwrites the gift's publisher_name in place with a non-blank friend nickname, so both
        // the title and the gift placed in the Intent carry it.
        if (gift != null && gift.getPublisher().publisher_id != null) {
            FriendProcessor friendProcessor = ProcessorFactory.getProcessor(FriendProcessor.class);
            String nickName = friendProcessor.getFriendNickname(gift.getPublisher().publisher_id);
            if(!CommonTextUtils.isBlank(nickName)){
                gift.getPublisher().publisher_name = nickName;
            }
        }
        String title;
        Class nextPage;
        // With one publisher the title names them and the whole gift is passed on; with more, the
        // title shows the count and only the space owner id is passed. Example: three distinct ids
        // give the count form with 3.
        if (publisherIds.size() == 1) {
            title = LoochaApplication.getInstance().getString(R.string.gift_notify_formate, gift.getPublisher().publisher_name);
            nextPage = AppDelegate.getInstance().getHomeActivity();
        } else {
            title = LoochaApplication.getInstance().getString(R.string.gifts_notify_formate, publisherIds.size());
            nextPage = AppDelegate.getInstance().getHomeActivity();
        }
        if (nextPage != null) {
            Intent it = new Intent(LoochaApplication.getInstance(), nextPage);
            it.putExtra("from_notification", true);
            if (publisherIds.size() == 1) {
                it.putExtra("cache_gift", gift);
            } else {
                it.putExtra("space_owner_id", gift.getOwner_id());
            }
            it.putExtra("is_from_notice", true);
            onDisplayNotificationAction(com.teltano.loochadroid.vr.R.drawable.loocha_status_bar_notifications_icon, it, title,
                    gift.getMessage_content().text_message);
            notificationCount++;
        }
    }

    /**
     * Posts the gift recorded by addGiftPublisher at most once, then clears it; the publisher set
     * is kept, so later notices still count earlier senders.
     */
    public void flushPendingGift() {
        if (pendingGift != null) {
            showGiftNotification(pendingGift);
            pendingGift = null;
        }
    }

    public void showServerNotice(Notice notice){
        // Any exception while parsing or building the Intent is printed and swallowed, and nothing
        // is shown.
        try {
            GoodNotice goodNotice = ConvertUtil.parseObjectData(notice.getObject_data(), GoodNotice.class);
            if(!TextUtils.isEmpty(goodNotice.noticeUrl)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = null;
                // The URL goes in as the j parameter of a fixed push URI unless it already starts
                // with that prefix, so the prefix is never doubled.
                if (goodNotice.noticeUrl.startsWith("app://push.example/push?j=")) {
                    content_url = Uri.parse(goodNotice.noticeUrl);
                } else {
                    content_url = Uri.parse("app://push.example/push?j=" + goodNotice.noticeUrl);
                }
                intent.setData(content_url);
                String title = goodNotice.title;
                String msg = goodNotice.message;
                onDisplayNotificationAction(com.teltano.loochadroid.vr.R.drawable.loocha_status_bar_notifications_icon, intent, title, msg, R.drawable.ic_launcher_admin);
                // Counted like gifts, so a later cancelNotificationCount will cancel.
                notificationCount++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
