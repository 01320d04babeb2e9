/*
 * Posts and cancels the app's status bar notifications, and plays notification sound and vibration
 * according to the LoochaCookie switches. One shared instance comes from getInstance, which asks
 * AppFramework to create it, so its class may be a subclass. Incoming objects enter through
 * onDisplayNotificationAction(Object), which routes group messages, group invites and message
 * notices to handlers. Each handler builds a PendingIntent to an activity supplied by AppDelegate
 * and ends in the full sendNotification overload. That overload posts the notification and records
 * its tag for clearAllGroupMsg. The static sound and vibration helpers work without the instance.
 */
package com.teltano.loochadroid.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.GroupNewMsg;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MessageNotice;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class NotificationUtils {

    protected static final String LOG_TAG = NotificationUtils.class.getSimpleName();
    private static NotificationUtils instance;
    /**
     * Looked up once per instance. Every cancel and notify path checks it for null before use.
     */
    protected NotificationManager mNotificationManager = (NotificationManager) LoochaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Created on the first call under the class lock, by AppFramework rather than by a constructor
     * here.
     */
    public static synchronized NotificationUtils getInstance() {
        if (instance == null) {
            instance = AppFramework.getInstance().newNotificationUtils();
        }
        return instance;
    }

    /**
     * Plays the default notification ringtone only when sound is switched on. Any exception is
     * silently ignored.
     */
    public static void notifyVolume() {
        try {
            if (LoochaCookie.notifySound) {
                Uri defaultUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defaultUri != null) {
                    Ringtone r = RingtoneManager.getRingtone(
                            LoochaApplication.getInstance(), defaultUri);
                    r.play();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * space is the repeat index for vibrate: -1 plays the pattern once, and 0 loops it from the
     * start until cancelled. The pattern waits 100 ms, vibrates 200, waits 400, then vibrates 200.
     */
    public static void notifyVibrator(int space) {
        try {
            if (LoochaCookie.notifyVibrate) {
                AudioManager audioManager = (AudioManager) LoochaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
                audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                Vibrator vibrator = (Vibrator) LoochaApplication.getInstance().getSystemService(
                        Context.VIBRATOR_SERVICE);
                long[] pattern = {100, 200, 400, 200};
                vibrator.vibrate(pattern, space);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passed as the repeat index, where 0 means the pattern loops from its first element.
     */
    private static final int SILENCE = 0;

    /**
     * Starts a looping vibration, then stops it after millisInFuture ms through a CountDownTimer
     * whose tick interval equals its length. onFinish does the stop. Example: 3000 gives about
     * three seconds of the 100/400/100/400/1000 pattern. CountDownTimer creates a Handler, so a
     * call from a thread without a Looper throws, and the catch below prints the error.
     */
    public static void notifyVibratorWithTime(long millisInFuture) {
        // Holding LoochaCookie.class keeps two calls from replacing currentCountDownTimer at once.
        synchronized (LoochaCookie.class) {
            try {
                if (LoochaCookie.notifyVibrate) {
                    final Vibrator vibrator = (Vibrator) LoochaApplication.getInstance().getSystemService(
                            Context.VIBRATOR_SERVICE);
                    long[] pattern = {100, 400, 100, 400, 1000};
                    vibrator.vibrate(pattern, SILENCE);
                    // Cancelling the earlier timer means only the latest call's deadline applies.
                    if (currentCountDownTimer != null) {
                        currentCountDownTimer.cancel();
                        currentCountDownTimer = null;
                    }
                    currentCountDownTimer = new CountDownTimer(
                            millisInFuture, millisInFuture) {
                        public void onFinish() {
                            vibrator.cancel();
                        }

                        public void onTick(long millisUntilFinished) {
                        }
                    };
                    currentCountDownTimer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The one pending stop timer, shared by all calls and replaced under the LoochaCookie.class
     * lock.
     */
    private static CountDownTimer currentCountDownTimer;

    /**
     * Stops vibration only while vibration is switched on. Errors are ignored.
     */
    public static void cancelVibrator() {
        try {
            if (LoochaCookie.notifyVibrate) {
                Vibrator vibrator = (Vibrator) LoochaApplication.getInstance().getSystemService(
                        Context.VIBRATOR_SERVICE);
                vibrator.cancel();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Chat notifications use the status bar icon resource as their id and are told apart by tag.
     */
    private void clearChatNotificationByTag(String tag) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(tag, R.drawable.loocha_status_bar_notifications_icon);
        }
    }

    /**
     * Cancels only the chat notification tagged "0".
     */
    public void clearChatNotification() {

        clearChatNotificationByTag(String.valueOf(0));
    }

    /**
     * Cancels only the untagged group notification. Tagged ones need
     * clearGroupMsgNotificationByTag or clearAllGroupMsg.
     */
    public void clearGroupMsgNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(R.drawable.loocha_status_bar_notifications_group);
        }
    }

    public void clearGroupMsgNotificationByTag(String tag) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(tag, R.drawable.loocha_status_bar_notifications_group);
        }
    }

    public void clearAllNotification() {
        clearChatNotification();
        clearGroupMsgNotification();
    }

    protected boolean justNotifyEnterpriseMsg() {
        return false;
    }

    /**
     * Delegates with no delete intent, effects not silenced and no bitmap.
     */
    public void sendNotification(String title, String text, String tickerText,
                                 PendingIntent intent, int smallIcon, long when, boolean autoCancel,
                                 boolean ongoing, String tag, int notifyId) {
        sendNotification(title, text, tickerText, intent, null, smallIcon, when, autoCancel, ongoing, false, tag, notifyId);
    }

    public void sendNotification(String title, String text, String tickerText,
                                 PendingIntent intent, PendingIntent deleteIntent, int smallIcon, long when, boolean autoCancel,
                                 boolean ongoing, boolean isSilence, String tag, int notifyId) {
        sendNotification(title, text, tickerText, intent, deleteIntent, smallIcon, when, autoCancel, ongoing, isSilence, tag, notifyId, null);
    }

    public void sendNotification(String title, String text, String tickerText,
                                 PendingIntent intent, PendingIntent deleteIntent, int smallIcon, long when, boolean autoCancel,
                                 boolean ongoing, boolean isSilence, String tag, int notifyId, Bitmap bitmap) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(LoochaApplication.getInstance()).
                setSmallIcon(smallIcon).setAutoCancel(autoCancel).setOngoing(ongoing);
        builder.setWhen(when);
        builder.setLights(Color.GREEN, 100, 100);

        // isSilence turns off all defaults. Otherwise getNotifyEffect picks sound, vibration and
        // lights from the switches.
        int defaults = isSilence ? 0 : getNotifyEffect();
        builder.setDefaults(defaults);

        builder.setContentIntent(intent);
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
        }
        if (tickerText != null) {
            builder.setTicker(tickerText);
        }

        Notification notification = builder.build();
        // With a bitmap, the icon image in the content view is replaced. Its view id is read by
        // reflection from the platform's internal R.id class. Any failure, such as a null content
        // view, is printed, and the notification is posted without the bitmap.
        if (null != bitmap) {
            RemoteViews views = notification.contentView;
            Class<?> c;
            try {
                c = Class.forName("com.android.internal.R$id");
                Field id = c.getField("icon");
                id.setAccessible(true);
                views.setImageViewBitmap(id.getInt(null), bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An existing notification with the same tag and id is removed before the new one is
        // posted.
        if (mNotificationManager != null) {
            if (tag == null) {

                mNotificationManager.cancel(notifyId);
                mNotificationManager.notify(notifyId, notification);
            } else {
                mNotificationManager.cancel(tag, notifyId);
                mNotificationManager.notify(tag, notifyId, notification);
                // Tags are kept in a HashSet for clearAllGroupMsg, so a tag posted twice is stored
                // once.
                tagNotifications.add(tag);
            }
        }
    }

    private Set<String> tagNotifications = new HashSet<String>();
    protected final static int MAX_SET_SIZE = 99;

    /**
     * Cancels each remembered tag with the group icon id, so it removes only tagged notifications
     * posted with that id. It then empties the set.
     */
    protected void clearAllGroupMsg() {

        if (tagNotifications != null && !tagNotifications.isEmpty()
                && mNotificationManager != null) {
            for (String tag : tagNotifications) {
                mNotificationManager.cancel(tag, R.drawable.loocha_status_bar_notifications_group);
            }
            tagNotifications.clear();
        }

    }

    /**
     * Example: sound and lights on with vibration off gives DEFAULT_SOUND | DEFAULT_LIGHTS.
     */
    private int getNotifyEffect() {
        int effect = 0;
        if (LoochaCookie.notifySound) {
            effect |= Notification.DEFAULT_SOUND;
        }
        if (LoochaCookie.notifyVibrate) {
            effect |= Notification.DEFAULT_VIBRATE;
        }
        if (LoochaCookie.notifyLight) {
            effect |= Notification.DEFAULT_LIGHTS;
        }
        return effect;
    }

    /**
     * Does nothing when groupId, set through setGroupId, equals the message's group. A blank
     * groupId lets every group notify.
     */
    private void sendGroupNewMsgNotification(GroupNewMsg groupMsg) {
        if (CommonTextUtils.isBlank(groupId) || !groupId.equals(groupMsg.groupId)) {
            if (AppDelegate.getInstance() != null) {
                Class<?> cls = AppDelegate.getInstance().getRegisterActivity();
                if (cls != null) {
                    Intent intent = new Intent(LoochaApplication.getInstance(), cls);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("group_Id", groupMsg.groupId);
                    int requestCode = GROUP_MSG_NOTIFY;
                    // The request code is the numeric group id times 10, so each group gets its
                    // own PendingIntent; for example, group "42" gives 420. A non-numeric id keeps
                    // GROUP_MSG_NOTIFY.
                    try {
                        requestCode = Integer.parseInt(groupMsg.groupId) * 10;
                    } catch (Exception e) {
                    }
                    intent.putExtra("is_from_notice", true);
                    PendingIntent pi = PendingIntent.getActivity(
                            LoochaApplication.getInstance(), requestCode, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // The count shown in the text is fixed at 1.
                    int size = 1;
                    String formate = LoochaApplication.getInstance().getString(
                            R.string.group_msg_notify_formate, String.valueOf(size), groupMsg.name);
                    // Posted silenced, tagged by group id, with the group icon resource as id.
                    // Long.parseLong throws on a non-numeric time, and nothing here catches it.
                    sendNotification(groupMsg.groupName, formate, formate, pi, null,
                            R.drawable.loocha_status_bar_notifications_group,
                            Long.parseLong(groupMsg.time), true, false, true,
                            groupMsg.groupId, R.drawable.loocha_status_bar_notifications_group);

                }
            }
        }
    }

    /**
     * All invites share request code GROUP_NOTIFY with FLAG_UPDATE_CURRENT, so a newer invite's
     * extras replace the older PendingIntent's. Each group still gets its own notification because
     * the tag is group.getId(). Sound and vibration follow the switches.
     */
    private void sendGroupNotification(Group group) {
        if (AppDelegate.getInstance() != null) {
            Class<?> cls = AppDelegate.getInstance().getRegisterActivity();
            if (cls != null) {
                Intent intent = new Intent(LoochaApplication.getInstance(), cls);
                intent.putExtra("group_Id", group.id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_from_notice", true);
                PendingIntent pi = PendingIntent.getActivity(
                        LoochaApplication.getInstance(), GROUP_NOTIFY, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                String formate = LoochaApplication.getInstance().getString(
                        R.string.group_invite_notify_formate, group.manager.name);
                sendNotification(group.name, formate, formate, pi,
                        R.drawable.loocha_status_bar_notifications_group,
                        Long.parseLong(group.time), true, false, group.getId(),
                        R.drawable.loocha_status_bar_notifications_group);

            }
        }
    }

    /**
     * Casts without checking, so data must be a MessageNotice. The title is the fixed system
     * notice string, and the text is the notice message.
     */
    protected void sendMessageNoticeNotification(Object data) {
        MessageNotice messageNotice = (MessageNotice) data;
        Intent intent = new Intent(LoochaApplication.getInstance(),
                AppDelegate.getInstance().getProfileActivity());
        String text = LoochaApplication.getInstance().getString(R.string.msg_notify_system);
        intent.putExtra("is_from_notice", true);
        onDisplayNotificationAction(R.drawable.ic_launcher, intent, text,
                messageNotice.message);
    }

    /**
     * Request codes from 0 to 9999, drawn at random once per instance.
     */
    public int SYSTEM_NOTIFY = (int) (Math.random() * 10000.0);
    public int GROUP_NOTIFY = (int) (Math.random() * 10000.0);
    public int GROUP_MSG_NOTIFY = (int) (Math.random() * 10000.0);

    /**
     * Other types and null are ignored.
     */
    public void onDisplayNotificationAction(Object data) {
        if (data instanceof GroupNewMsg) {
            GroupNewMsg groupMsg = (GroupNewMsg) data;
            sendGroupNewMsgNotification(groupMsg);
        } else if (data instanceof Group) {
            Group group = (Group) data;
            sendGroupNotification(group);
        } else if (data instanceof MessageNotice) {
            sendMessageNoticeNotification(data);
        }
    }

    /**
     * The group whose new-message notifications are suppressed.
     */
    private String groupId;

    protected void onDisplayNotificationAction(int smallIcon, Intent intent,
                                               String title, String text) {
        // ic_launcher serves as the notification id, so each untagged notice replaces the previous
        // one.
        onDisplayNotificationAction(smallIcon, intent, title, text, R.drawable.ic_launcher);
    }

    /**
     * Every notice uses request code SYSTEM_NOTIFY with FLAG_UPDATE_CURRENT, so the PendingIntents
     * of earlier notices carry the latest intent's extras.
     */
    protected void onDisplayNotificationAction(int smallIcon, Intent intent,
                                               String title, String text, int notifyId) {

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(LoochaApplication.getInstance(),
                SYSTEM_NOTIFY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(title, text, title, pi, smallIcon, System.currentTimeMillis(),
                true, false, null, notifyId);
    }

    /**
     * Cancels the chat notification, the untagged group notification and the ic_launcher-id
     * notice. Tagged group notifications stay.
     */
    public void onCancelNotificationAction() {
        if (mNotificationManager != null) {
            clearChatNotification();
            mNotificationManager
                    .cancel(R.drawable.loocha_status_bar_notifications_group);
            mNotificationManager.cancel(R.drawable.ic_launcher);
        }

    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
