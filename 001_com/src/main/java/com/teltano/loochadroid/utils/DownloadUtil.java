/*
 * Shows the progress of an APK download as a status-bar notification, through a lazily created
 * singleton. notification takes a percentage: values below MAX update an ongoing notification
 * under one id. MAX posts a finished notification that opens the downloaded file as a package.
 * ERROR posts a failure that reopens the download screen. setDownloadApkName must be called before
 * MAX arrives, or the finished notification has no install target.
 */
package com.teltano.loochadroid.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;

import java.io.File;

public class DownloadUtil {
    /**
     * notification treats only ERROR as a failure; any other value below MAX, CONNECT_ERROR
     * included, is shown as in progress.
     */
    public static final int START = 0;
    public static final int MAX = 100;
    public static final int ERROR = -1;
    public static final int CONNECT_ERROR = -2;

    private NotificationManager mNotificationManager;
    private Notification notification;
    private String downloadApkName;
    private Context mContext = LoochaApplication.getInstance();

    private static DownloadUtil instance;

    public static DownloadUtil getInstance() {
        if (instance == null) instance = new DownloadUtil();
        return instance;
    }

    public void setDownloadApkName(String downloadApkName) {
        this.downloadApkName = downloadApkName;
    }

    /**
     * While in progress, the intent opens the download screen. On error it opens the same screen
     * with a downloadError extra and NEW_TASK, which starting from the application context needs.
     * On success it views the named file under the SD-card folder as an APK; an empty name gives
     * null.
     */
    private Intent updateIntent(boolean isError, boolean isDone) {
        Intent intent = null;
        if (isDone) {
            if (isError) {
                intent = new Intent(mContext, ActLoochaAutoDownLoad.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("downloadError", true);
            } else {
                if (!TextUtils.isEmpty(downloadApkName)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri uri = Uri.fromFile(new File(FileUtils.getSDcardDirection(), downloadApkName));
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
            }
        } else {
            intent = new Intent(mContext, ActLoochaAutoDownLoad.class);
        }
        return intent;
    }

    /**
     * One id for the ongoing notification and one for the finished one; each post cancels the
     * notification under the other id.
     */
    private static final int UPDATE_NOTIFY = 16;
    private static final int UPDATE_FINISH_NOTIFY = 17;

    public void notification(int value) {
        String name = mContext.getString(R.string.app_name);
        notification(name, R.drawable.loocha_status_bar_notifications_icon, value);
    }

    /**
     * isDone is true for MAX and for ERROR; resId is used only when done.
     */
    public void notification(String name, int resId, int value) {
        boolean isError = false;
        if (value == ERROR) {
            isError = true;
        }
        boolean isDone = false;
        if (value == MAX) {
            isDone = true;
        } else if (isError) {
            isDone = true;
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (!isDone) {
            resId = android.R.drawable.stat_sys_download;
        }
        String msg;
        if (isDone) {
            if (isError) {
                msg = mContext.getResources().getString(R.string.download_failed, name);
            } else {
                msg = mContext.getResources().getString(R.string.download_success, name);
            }
        } else {
            msg = mContext.getResources().getString(R.string.downloading, name);
        }
        // A new Notification is built on the first call and on every done call; in-progress calls
        // reuse it and change only its text and progress. For example, 0 builds it, 10 to 99 reuse
        // it, and 100 builds a fresh one.
        if (notification == null || isDone) {
            long when = System.currentTimeMillis();
            notification = new Notification(resId, msg, when);
            notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_content_view);
            Intent updateIntent = updateIntent(isError, isDone);
            int notifyID;
            if (isDone) {
                notifyID = UPDATE_FINISH_NOTIFY;
            } else {
                notifyID = UPDATE_NOTIFY;
            }
            // The request code equals the notification id, so the ongoing and finished
            // PendingIntents stay separate, and FLAG_UPDATE_CURRENT refreshes the extras.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyID, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notification.contentView.setImageViewResource(R.id.id_notification_ticker_img, resId);
            if (isError) {
                // On ERROR the progress layout is hidden, so the "-1%" text and progress set below
                // are not shown.
                notification.contentView.setViewVisibility(R.id.id_notification_layout, View.GONE);
            }
        }
        notification.contentView.setTextViewText(R.id.id_notification_title_text, msg);
        notification.contentView.setTextViewText(R.id.id_notification_text, String.valueOf(value) + "%");
        notification.contentView.setProgressBar(R.id.id_notification_progressbar, MAX, value, false);
        if (isDone) {
            // Tapping the finished notification dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.cancel(UPDATE_NOTIFY);
            mNotificationManager.notify(UPDATE_FINISH_NOTIFY, notification);
        } else {
            mNotificationManager.cancel(UPDATE_FINISH_NOTIFY);
            mNotificationManager.notify(UPDATE_NOTIFY, notification);
        }
    }

    /**
     * Does nothing until notification has created the manager.
     */
    public void removeUpdateNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(UPDATE_NOTIFY);
            mNotificationManager.cancel(UPDATE_FINISH_NOTIFY);
        }
    }
}
