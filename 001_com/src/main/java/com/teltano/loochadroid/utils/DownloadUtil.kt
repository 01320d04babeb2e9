/*
 * Shows and updates one status-bar notification for a download's progress, with its state held in
 * a single shared object. Callers pass a percentage to notification: MAX marks success and ERROR
 * marks failure. Both of these post a finished notification under UPDATE_FINISH_NOTIFY and cancel
 * the progress one, while any other value updates the progress notification under UPDATE_NOTIFY.
 * updateIntent chooses what a tap opens, and setDownloadApkName has to be called before success
 * for the tap to open the install screen. removeUpdateNotification clears both.
 */
package com.teltano.loochadroid.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.teltano.loochadroid.LoochaApplication
import com.teltano.loochadroid.R
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad
import java.io.File

/**
 * Notification download
 */
object DownloadUtil {
    private var mNotificationManager: NotificationManager? = null
    private var notification: Notification? = null
    /**
     * Set to the application instance when the object is first used, so callers never pass a
     * context.
     */
    private var mContext: Context?

    val START = 0
    val MAX = 100

    val ERROR = -1

    val CONNECT_ERROR = -2

    /**
     * File name under the SD card directory that a successful notification opens for install.
     */
    private var downloadApkName: String? = null

    fun setDownloadApkName(apkName: String) {
        DownloadUtil.downloadApkName = apkName
    }

    init {
        mContext = LoochaApplication.getInstance()
    }

    /**
     * While downloading and on failure, a tap opens ActLoochaAutoDownLoad, and on failure the
     * downloadError extra is set. On success the tap views the named file as an APK; with no name
     * set, the intent stays null.
     */
    private fun updateIntent(hasError: Boolean, isfinish: Boolean): Intent? {
        var intent: Intent? = null
        if (isfinish) {
            if (hasError) {
                intent = Intent(DownloadUtil.mContext, ActLoochaAutoDownLoad::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("downloadError", true)
            } else if (!TextUtils.isEmpty(downloadApkName)) {
                intent = Intent(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val rootDir = FileUtils.getSDcardDirection()
                intent.setDataAndType(Uri.fromFile(File(rootDir, downloadApkName!!)), "application/vnd.android.package-archive")
            }
        } else {
            intent = Intent(DownloadUtil.mContext, ActLoochaAutoDownLoad::class.java)
        }
        return intent
    }

    fun notification(progress: Int) {
        val dowmloadName = mContext!!.getString(R.string.app_name)
        notification(dowmloadName, R.drawable.loocha_status_bar_notifications_icon, progress)
    }

    fun notification(appName: String, notifyIcon: Int, rate: Int) {
        // Example: rate 100 gives isfinish true and hasError false; rate -1 makes both true; rate
        // 40 makes both false.
        val hasError = rate == ERROR
        val isfinish = rate == MAX || hasError
        if (mNotificationManager == null) {
            mNotificationManager = mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        var icon = notifyIcon
        // Progress always shows the system download icon; only a finished notification shows
        // notifyIcon.
        if (!isfinish) {
            icon = android.R.drawable.stat_sys_download
        }

        val messageText = mContext!!.resources.getString(
                if (isfinish)
                    if (hasError)
                        R.string.download_failed
                    else
                        R.string.download_success
                else
                    R.string.downloading, appName)
        // Built on first use and rebuilt on every finished state; progress updates reuse the same
        // object and change only its views.
        if (notification == null || isfinish) {
            notification = Notification(icon, messageText, java.lang.System.currentTimeMillis())
            val packageName = mContext!!.getPackageName()
            val contentView = RemoteViews(packageName, R.layout.notification_content_view)
            notification!!.contentView = contentView
            val nofiticationIntent = updateIntent(hasError, isfinish)
            // Separate request codes keep the two PendingIntents apart, and FLAG_UPDATE_CURRENT
            // replaces the extras of an existing one.
            val resquestCode = if (isfinish) UPDATE_FINISH_NOTIFY else UPDATE_NOTIFY
            val contentIntent = PendingIntent.getActivity(mContext, resquestCode, nofiticationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            notification!!.contentIntent = contentIntent
            notification!!.contentView.setImageViewResource(R.id.id_notification_ticker_img, icon)
            if (hasError) {
                // On failure the layout with id_notification_layout is hidden.
                notification!!.contentView.setViewVisibility(R.id.id_notification_layout, View.GONE)
            }
        }
        notification!!.contentView.setTextViewText(R.id.id_notification_title_text, messageText)
        notification!!.contentView.setTextViewText(R.id.id_notification_text, rate.toString() + "%")
        notification!!.contentView.setProgressBar(R.id.id_notification_progressbar, MAX, rate, false)
        // Each state cancels the other id, so only one of the two notifications is shown at a
        // time.
        if (isfinish) {
            notification!!.flags = Notification.FLAG_AUTO_CANCEL
            mNotificationManager!!.cancel(UPDATE_NOTIFY)
            mNotificationManager!!.notify(UPDATE_FINISH_NOTIFY, notification)
        } else {
            mNotificationManager!!.cancel(UPDATE_FINISH_NOTIFY)
            mNotificationManager!!.notify(UPDATE_NOTIFY, notification)
        }
    }

    fun removeUpdateNotification() {
        if (mNotificationManager != null) {
            mNotificationManager!!.cancel(UPDATE_NOTIFY)
            mNotificationManager!!.cancel(UPDATE_FINISH_NOTIFY)
        }
    }

    /**
     * One id is used for the progress notification and the other for the finished one.
     */
    private val UPDATE_NOTIFY = 0x10
    private val UPDATE_FINISH_NOTIFY = 0x11
}
