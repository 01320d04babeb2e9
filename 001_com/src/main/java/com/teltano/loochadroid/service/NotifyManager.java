/*
 * Groups incoming notifications by notify id and shows one combined status-bar notification per
 * id, with optional vibration and sound. addNotification files each INotification into the
 * NotifyMessage for its id, drops repeated id keys and tracks the newest entry allowed to be
 * shown. postNotification then builds and shows the group through showNotification on the
 * handler's thread. Entries matching a flag set by addFlag are still collected but are never
 * chosen as the shown one. cancelNotifications and cancelAll clear the collected data and remove
 * the shown notifications.
 */
package com.teltano.loochadroid.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotifyManager {
    protected static class NotifyFlag {
        public int id;
        public String identity;

        public NotifyFlag(int id, String identity) {
            this.id = id;
            this.identity = identity;
        }

        /**
         * A null identity on the argument acts as a wildcard. (5, "a") equals (5, null), but (5,
         * null) does not equal (5, "a").
         */
        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof NotifyFlag) {
                NotifyFlag f = (NotifyFlag) o;
                equals = id == f.id;
                equals = equals && (f.identity == null || f.identity.equals(identity));
            }
            return equals;
        }
    }

    /**
     * Accumulates everything pending for one notify id until clear is called.
     */
    protected static class NotifyMessage {
        private boolean volumeFlag = false;
        private boolean vibrateFlag = false;
        public INotification lastNotification;
        public Set<String> identities = new HashSet<String>();
        public List<Object> objects = new ArrayList<Object>();
        public Set<String> idKeys = new HashSet<String>();
        /**
         * Guards the identity and object collections, so build can copy them while add is running.
         */
        private final Object lock = new Object();

        public NotifyMessage() {
        }

        /**
         * A new id key adds its identity, object and key, ORs in its sound and vibrate requests,
         * and becomes lastNotification if it may be shown and is newer. A repeated key adds
         * nothing; if it is lastNotification's key, lastNotification is cleared, and build returns
         * null until a newer showable entry arrives.
         */
        public void add(INotification notification, boolean isNotifiable) {
            if (!idKeys.contains(notification.getIdKey())) {
                synchronized (lock) {
                    identities.add(notification.getIdentity());
                    objects.add(notification.getObject());
                    idKeys.add(notification.getIdKey());
                }

                this.volumeFlag = this.volumeFlag || notification.isNotifyVolume();
                this.vibrateFlag = this.vibrateFlag || notification.isNotifyVibrator();
                if (isNotifiable) {
                    // When getWhen values tie, the earlier entry is kept.
                    if (lastNotification == null || notification.getWhen() > lastNotification.getWhen()) {
                        lastNotification = notification;
                    }
                }
            } else if (lastNotification != null && TextUtils.equals(lastNotification.getIdKey(), notification.getIdKey())) {
                lastNotification = null;
            }
        }

        /**
         * Returns null when there is no last notification or nothing has been collected. The
         * counts passed to getTitle, getMessage and getTicker are the distinct identities and the
         * total objects, so three objects from two identities give (2, 3).
         */
        public Notification build() {
            Set<String> ids_new;
            List<Object> objects_new;
            synchronized (lock) {
                ids_new = new HashSet<String>(identities);
                objects_new = new ArrayList<Object>(objects);
            }
            int ids = ids_new.size(), objs = objects_new.size();
            INotification lastNoti = lastNotification;

            Notification notification = null;
            if (lastNoti == null || ids <= 0 || objs <= 0) {
                return null;
            }

            Application app = LoochaApplication.getInstance();
            Bitmap icon = BitmapUtils.loadResourceBitmap(R.drawable.ic_launcher);
            // Setting the current time as the intent data makes each intent differ from earlier
            // ones. A new PendingIntent is then made instead of an older one being matched.
            PendingIntent pendingIntent = PendingIntent.getActivity(app, lastNoti.getNotifyId(),
                    lastNoti.getIntent(objects_new).setData(Uri.parse("" + System.currentTimeMillis())),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.loocha_status_bar_notifications_icon)
                    .setAutoCancel(lastNoti.isAutoCancel())
                    .setOngoing(lastNoti.isOngoing())
                    .setWhen(lastNoti.getWhen());
            builder.setLights(Color.GREEN, 100, 100);
            // Turns off the builder's own sound and vibration; showNotification plays them itself.
            builder.setDefaults(0);

            // While isLiveOn() is true, the notification gets no content intent, so tapping it
            // opens nothing.
            if (!LoochaApplication.isLiveOn()) {
                builder.setContentIntent(pendingIntent);
            }

            String title = lastNoti.getTitle(ids, objs);
            if (title != null) {
                builder.setContentTitle(title);
            }

            String message = NetIconLoader.stripGoodsSources(lastNoti.getMessage(ids, objs));
            if (message != null) {
                builder.setContentText(message);
            }

            String ticker = NetIconLoader.stripGoodsSources(lastNoti.getTicker(ids, objs));
            if (ticker != null) {
                builder.setTicker(ticker);
            }
            notification = builder.build();

            return notification;
        }

        /**
         * Reads and resets the flag in one step, so one batch of added entries triggers at most
         * one sound.
         */
        public boolean consumeVolumeFlag() {
            boolean temp = this.volumeFlag;
            this.volumeFlag = false;
            return temp;
        }

        public boolean consumeVibrateFlag() {
            boolean temp = this.vibrateFlag;
            this.vibrateFlag = false;
            return temp;
        }

        /**
         * Leaves idKeys intact. A key added before clearing is therefore still treated as repeated
         * by add afterwards, and can only clear lastNotification.
         */
        public void clear() {
            synchronized (lock) {
                identities.clear();
                objects.clear();
            }

            lastNotification = null;
            volumeFlag = false;
            vibrateFlag = false;
        }
    }

    /**
     * getTitle, getMessage and getTicker receive build's distinct identity count and total object
     * count. getIntent receives every collected object. getIdKey is the key for dropping repeats
     * within one notify id.
     */
    public interface INotification {
        int NOTIFY_TYPE_1 = BroadcastActions.resultCode + 1;
        int NOTIFY_TYPE_2 = BroadcastActions.resultCode + 4;
        int NOTIFY_TYPE_3 = BroadcastActions.resultCode + 9;
        int NOTIFY_TYPE_4 = BroadcastActions.resultCode + 16;
        int NOTIFY_TYPE_5 = BroadcastActions.resultCode + 25;
        int NOTIFY_TYPE_6 = BroadcastActions.resultCode + 36;
        int NOTIFY_TYPE_7 = BroadcastActions.resultCode + 49;
        int NOTIFY_TYPE_8 = BroadcastActions.resultCode + 64;
        int NOTIFY_TYPE_9 = BroadcastActions.resultCode + 81;
        /** Circle (community) messages, the next square. */
        int NOTIFY_ID_CIRCLE = BroadcastActions.resultCode + 100;

        boolean isOngoing();

        String getIdentity();

        int getNotifyId();

        boolean isNotification();

        boolean isAutoCancel();

        long getWhen();

        boolean isNotifyVolume();

        boolean isNotifyVibrator();

        Object getObject();

        String getIdKey();

        String getTitle(int messages, int action);

        String getMessage(int messages, int action);

        String getTicker(int messages, int action);

        Intent getIntent(List<Object> objects);
    }

    /**
     * Lets postNotification run showNotification on the handler's thread.
     */
    private final class NotificationRunnable implements Runnable {
        private final int notifyId;

        public NotificationRunnable(int notifyId) {
            this.notifyId = notifyId;
        }

        @Override
        public void run() {
            showNotification(notifyId);
        }
    }

    /** Circle notices (applications, approvals), apart from the circle messages' NOTIFY_ID_CIRCLE. */
    public static final int ID_CIRCLE_NOTICE = BroadcastActions.resultCode + 121;

    private static NotifyManager instance;

    public static NotifyManager getInstance() {
        if (instance == null) {
            // The singleton posts to the main looper. With the public constructor, a null handler
            // makes postNotification show notifications synchronously.
            instance = new NotifyManager(new Handler(Looper.getMainLooper()));
        }

        return instance;
    }

    Handler handler;
    private NotificationManager notificationManager;
    /**
     * Keyed by notify id. Entries are created in addNotification and never removed, so cancelAll
     * covers every id that has received a notification.
     */
    private Map<Integer, NotifyMessage> messages;
    // set and cleared by the screens' presenters on the main thread and on pool threads
    private List<NotifyFlag> flags;

    public NotifyManager(Handler handler) {
        this.handler = handler;
        this.notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        this.messages = new HashMap<Integer, NotifyMessage>();
        this.flags = new ArrayList<NotifyFlag>();
    }

    private Context getContext() {
        return LoochaApplication.getInstance();
    }

    /**
     * A flag with a null identity matches every identity for its id. A more specific flag added
     * after it is rejected as already present.
     */
    public synchronized void addFlag(int notifyId, String identity) {
        NotifyFlag flag = new NotifyFlag(notifyId, identity);
        if (!flags.contains(flag)) {
            flags.add(flag);
        }
    }

    /**
     * Removes the first flag in the list that the new flag equals. removeFlag(5, null) removes
     * only a flag stored with a null identity. removeFlag(5, "a") removes either (5, "a") or (5,
     * null), whichever comes first.
     */
    public synchronized void removeFlag(int notifyId, String identity) {
        flags.remove(new NotifyFlag(notifyId, identity));
    }

    /**
     * Clears the collected batch and cancels the shown notification for each id. An id with no
     * batch is still cancelled with the system.
     */
    public void cancelNotifications(int... notifyIds) {
        NotifyMessage message;
        for (int id : notifyIds) {
            message = messages.get(id);
            if (message != null) {
                message.clear();
            }
            notificationManager.cancel(id);
        }
    }

    /**
     * Cancels only ids that have received addNotification.
     */
    public void cancelAll() {
        NotifyMessage message;
        for (int id : messages.keySet()) {
            message = messages.get(id);
            if (message != null) {
                message.clear();
            }
            notificationManager.cancel(id);
        }
    }

    /**
     * Only collects; nothing is shown until postNotification is called for this id. Whether the
     * entry may become the shown one is decided now, against the flags present at this moment.
     */
    public void addNotification(INotification notification) {
        int id = notification.getNotifyId();
        NotifyMessage inft = messages.get(id);

        if (inft == null) {
            inft = new NotifyMessage();
            messages.put(id, inft);
        }

        inft.add(notification, isNotifiable(notification));
    }

    public final void postNotification(int notifyId) {
        if (handler == null) {
            showNotification(notifyId);
        } else {
            handler.post(new NotificationRunnable(notifyId));
        }
    }

    /**
     * Does nothing while shouldSuppressNotification() is true, leaving the batch and its flags for
     * a later call. Otherwise it cancels and posts the built notification again, then vibrates and
     * plays the ringtone. This happens even when build returned null and nothing was shown. Each
     * flag is consumed only when its setting is on, so with vibration turned off the vibrate
     * request stays pending.
     */
    void showNotification(int notifyId) {
        NotifyMessage info = messages.get(notifyId);
        if (info != null) {
            if (!LoochaCookie.shouldSuppressNotification()) {
                Notification notification = info.build();
                if (notification != null) {
                    this.notificationManager.cancel(notifyId);
                    this.notificationManager.notify(notifyId, notification);
                }
                try {
                    if (LoochaCookie.notifyVibrate && info.consumeVibrateFlag()) {
                        Vibrator vibrator = (Vibrator) (LoochaApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE));
                        // The pattern waits 100 ms, vibrates 200 ms, pauses 400 ms and vibrates
                        // 200 ms; the repeat index of -1 plays it once.
                        long[] pattern = {100, 200, 400, 200};
                        vibrator.vibrate(pattern, -1);
                    }
                } catch (Exception e) {
                }
                try {

                    if (LoochaCookie.notifySound && info.consumeVolumeFlag()) {
                        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (ring != null) {
                            Ringtone player = RingtoneManager.getRingtone(LoochaApplication.getInstance(), ring);
                            player.play();
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * contains calls the new flag's equals, which is what makes a stored null-identity flag match
     * any identity for its id.
     */
    private synchronized boolean isNotifiable(INotification notification) {
        return notification.isNotification() && !flags.contains(new NotifyFlag(notification.getNotifyId(), notification.getIdentity()));
    }
}
