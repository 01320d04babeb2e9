/*
 * Gathers process-wide helpers in one singleton: typed SharedPreferences getters and setters, app
 * version lookups, login teardown and process exit, toast dispatch through EventBus, device and
 * system-build checks, network classification and status bar styling. The Loocha* preference
 * wrappers pass the file "loocha_preference.xml" and the Local* wrappers pass "local_application"
 * to the generic get/set methods, which open that file in private mode. The logout paths share one
 * order: clearLoginState wipes caches and resets LoochaCookie, statistics sign off, then the push
 * service is stopped with an "action.exit_app" intent. State kept here is the cached status bar
 * height and user agent, the forbidden and initialized flags, and a weak reference to the main
 * activity.
 */
package com.teltano.loochadroid.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import com.teltano.loochadroid.AppDelegate
import com.teltano.loochadroid.BroadcastActions
import com.teltano.loochadroid.LoochaApplication
import com.teltano.loochadroid.LoochaCookie
import com.teltano.loochadroid.cachebean.CacheUser
import com.teltano.loochadroid.database.DatabaseHelper2
import com.teltano.loochadroid.database.OldDatabaseHelper
import com.teltano.loochadroid.framework.AppFramework
import com.teltano.loochadroid.model.ToastEvent
import com.teltano.loochadroid.net.ConnectionService
import com.teltano.loochadroid.net.LoochaPushClient
import com.teltano.loochadroid.provider.processor.FriendProcessor
import com.teltano.loochadroid.provider.processor.ProcessorFactory
import com.teltano.loochadroid.provider.processor.chat.UserProcessor
import com.teltano.loochadroid.receiver.CacheClearReceiver
import com.teltano.loochadroid.service.CuteMusicService
import com.teltano.loochadroid.service.MusicNotificationManager
import com.teltano.loochadroid.service.MusicService
import com.teltano.loochadroid.service.NotifyManager
import com.teltano.loochadroid.utils.executor.ThreadPool
import cn.sylenix.push.config.BuildProperties
import com.teltano.utils.ToastCompat.ToastPriority
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference

object ApplicationUtil {
    private val TAG = "ApplicationUtil"
    private val limit = 150

    /**
     * System property keys; isMiui reports a match when any one of these three is present.
     */
    private val miuiVersionCodeKey = "ro.miui.ui.version.code"
    private val miuiVersionNameKey = "ro.miui.ui.version.name"
    private val miuiStorageKey = "ro.miui.internal.storage"

    /**
     * Keys read by isFlyme: any of the first three present is a match, otherwise the value under
     * displayIdKey must contain flymeName.
     */
    private val flymeIconKey = "persist.sys.use.flyme.icon"
    private val flymeSetupKey = "ro.meizu.setupwizard.flyme"
    private val flymePublishedKey = "ro.flyme.published"
    private val displayIdKey = "ro.build.display.id"
    private val flymeName = "Flyme"

    /**
     * Cached pixel height from getStatusBarHeight; 0 also means "not yet known", so a failed
     * lookup is tried again on the next call.
     */
    private var statusBarHeight = 0
    /**
     * Cache for getUserAgent; null or empty triggers a new lookup.
     */
    private var userAgent: String? = null

    /**
     * Returns true only when sendTextMessage did not throw; with null sent and delivery intents,
     * whether the message actually went out is never reported back.
     */
    @JvmStatic
    fun sendSms(phoneCode: String, text: String): Boolean {
        var result: Boolean
        try {
            val sms = SmsManager.getDefault()
            sms.sendTextMessage(phoneCode, null, text, null, null)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }

        return result
    }

    /**
     * Removes the key only from the Loocha file; values written through the Local* setters live in
     * "local_application" and are untouched.
     */
    @JvmStatic
    fun removePreference(context: Context, key: String) {
        context.getSharedPreferences("loocha_preference.xml", Context.MODE_PRIVATE).edit().remove(key).apply()
    }

    @JvmStatic
    fun getLoochaBoolean(context: Context, key: String): Boolean {
        return getBoolean(context, key, "loocha_preference.xml", false)
    }

    @JvmStatic
    fun getLoochaBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return getBoolean(context, key, "loocha_preference.xml", defaultValue)
    }

    @JvmStatic
    fun getLocalBoolean(context: Context, key: String): Boolean {
        return getBoolean(context, key, "local_application", false)
    }

    @JvmStatic
    fun getLocalBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return getBoolean(context, key, "local_application", defaultValue)
    }

    /**
     * Backs both getLoochaBoolean and getLocalBoolean pairs; a missing key yields defaultValue,
     * which is false for the overloads that take none.
     */
    @JvmStatic
    fun getBoolean(context: Context, key: String, preFile: String, defaultValue: Boolean): Boolean {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        return settings.getBoolean(key, defaultValue)
    }

    @JvmStatic
    fun getLoochaInt(context: Context, key: String): Int {
        return getInt(context, key, "loocha_preference.xml", 0)
    }

    @JvmStatic
    fun getLocalInt(context: Context, key: String): Int {
        return getInt(context, key, "local_application", 0)
    }

    /**
     * The lock is the key String object itself, so two calls exclude each other only when they
     * pass the same instance, such as the same literal or constant; setInt takes the same lock.
     */
    @JvmStatic
    fun getInt(context: Context, key: String, preFile: String, defaultValue: Int): Int {
        synchronized(key) {
            val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
            return settings.getInt(key, defaultValue)
        }
    }

    @JvmStatic
    fun getLoochaLong(context: Context, key: String, defaultValue: Long?): Long {
        return getLong(context, key, "loocha_preference.xml", defaultValue)
    }

    @JvmStatic
    fun getLocalLong(context: Context, key: String, defaultValue: Long?): Long {
        return getLong(context, key, "local_application", defaultValue)
    }

    /**
     * defaultValue is nullable in the signature but must be non-null: the !! below throws
     * NullPointerException before the lookup, even when the key exists.
     */
    @JvmStatic
    fun getLong(context: Context, key: String, preFile: String, defaultValue: Long?): Long {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        return settings.getLong(key, defaultValue!!)
    }

    @JvmStatic
    fun getLocalFloat(context: Context, key: String, defaultValue: Float): Float {
        return getFloat(context, key, "local_application", defaultValue)
    }

    @JvmStatic
    fun getFloat(context: Context, key: String, preFile: String, defaultValue: Float): Float {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        return settings.getFloat(key, defaultValue)
    }

    @JvmStatic
    fun getLoochaString(context: Context, key: String): String {
        return getString(context, key, "loocha_preference.xml", "")
    }

    @JvmStatic
    fun getLocalString(context: Context, key: String): String {
        return getString(context, key, "local_application", "")
    }

    /**
     * A missing key returns defaultValue; both the Loocha and Local wrappers pass an empty string.
     */
    @JvmStatic
    fun getString(context: Context, key: String, preFile: String, defaultValue: String): String {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        return settings.getString(key, defaultValue)
    }

    /**
     * Besides persisting, keeps LoochaCookie.notifyPersonalMsg in step for the single key
     * "notification_personal_new_msg", so readers of the cookie see the new value without
     * rereading preferences; setLocalBoolean does no such mirroring.
     */
    @JvmStatic
    fun setLoochaBoolean(context: Context, key: String, value: Boolean) {
        setBoolean(context, key, value, "loocha_preference.xml")
        if ("notification_personal_new_msg" == key) {
            LoochaCookie.notifyPersonalMsg = value
        }
    }

    @JvmStatic
    fun setLocalBoolean(context: Context, key: String, value: Boolean) {
        setBoolean(context, key, value, "local_application")
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after this sees the new value even before it is saved.
     */
    @JvmStatic
    fun setBoolean(context: Context, key: String, value: Boolean, preFile: String) {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    @JvmStatic
    fun setLoochaInt(context: Context, key: String, value: Int) {
        setInt(context, key, value, "loocha_preference.xml")
    }

    @JvmStatic
    fun setLocalInt(context: Context, key: String, value: Int) {
        setInt(context, key, value, "local_application")
    }

    @JvmStatic
    fun setInt(context: Context, key: String, value: Int, preFile: String) {
        // Same per-key lock as getInt.
        synchronized(key) {
            val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putInt(key, value)
            editor.apply()
        }
    }

    @JvmStatic
    fun setLoochaString(context: Context, key: String, value: String?) {
        setString(context, key, value, "loocha_preference.xml")
    }

    @JvmStatic
    fun setLocalString(context: Context, key: String, value: String?) {
        setString(context, key, value, "local_application")
    }

    @JvmStatic
    fun setString(context: Context, key: String, value: String?, preFile: String) {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString(key, value)
        editor.apply()
    }

    @JvmStatic
    fun setLoochaLong(context: Context, key: String, value: Long?) {
        setLong(context, key, value, "loocha_preference.xml")
    }

    @JvmStatic
    fun setLocalLong(context: Context, key: String, value: Long?) {
        setLong(context, key, value, "local_application")
    }

    /**
     * As in getLong, value must not be null: the !! throws before anything is written.
     */
    @JvmStatic
    fun setLong(context: Context, key: String, value: Long?, preFile: String) {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putLong(key, value!!)
        editor.apply()
    }

    @JvmStatic
    fun setLocalFloat(context: Context, key: String, value: Float) {
        setFloat(context, key, value, "local_application")
    }

    @JvmStatic
    fun setFloat(context: Context, key: String, value: Float, preFile: String) {
        val settings = context.getSharedPreferences(preFile, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    /**
     * Returns 0 when the package lookup fails; getPackageVersionCode does the same lookup with
     * flags 0 and returns -1 instead.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            versionCode = pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    /**
     * Besides returning the version name, every read recomputes AppConstants.versionNumber;
     * clientTag reads this property too, so each clientTag access refreshes that value as well.
     */
    @JvmStatic
    val versionName: String
        get() {
            var versionName = ""
            try {
                val pm = LoochaApplication.getInstance().packageManager
                val pi = pm.getPackageInfo(LoochaApplication.getInstance().packageName, PackageManager.GET_CONFIGURATIONS)
                versionName = pi.versionName
                try {
                    // Only the first three dot-separated parts are used; a name with fewer than
                    // three parts throws on indexing, the inner catch swallows it, and
                    // AppConstants.versionNumber keeps its previous value.
                    val versionPart = versionName.split("\\.".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    val versionPart1 = stringToInt(versionPart[0])
                    val versionPart2 = stringToInt(versionPart[1])
                    val versionPart3 = stringToInt(versionPart[2])

                    // Packs the parts with three decimal digits for each of the last two: "3.12.5"
                    // gives 3*1000000 + 12*1000 + 5 = 3012005, stored as the string "3012005".
                    val versionNumber = versionPart1 * 1000 * 1000 + versionPart2 * 1000 + versionPart3
                    AppConstants.versionNumber = versionNumber.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                versionName = ""
            }

            return versionName
        }

    /**
     * The regex strips every run of letters followed by a dot, so a package "ab.cd.ef" becomes
     * "ef" and the tag reads "Android_ef_3.12.5" for version 3.12.5; a segment containing digits
     * is not fully stripped.
     */
    @JvmStatic
    val clientTag: String
        get() {
            return "Android_" + LoochaApplication.getInstance().packageName.replace("[a-zA-Z]+\\.".toRegex(), "") + "_" + versionName
        }

    /**
     * The flag is written before clearing starts, so the clear runs at most once while
     * "key_clear_cache_file" stays set, and it is not retried if clearCache throws.
     */
    @JvmStatic
    fun clearCacheOnce() {
        val context = LoochaApplication.getInstance()
        if (!getLoochaBoolean(context, "key_clear_cache_file")) {
            setLoochaBoolean(context, "key_clear_cache_file", true)
            val clearReceiver = CacheClearReceiver()
            clearReceiver.clearCache(context)
        }
    }

    /**
     * Free bytes are availableBlocks times blockSize, multiplied as Long: 1,000,000 blocks of 4096
     * bytes gives 4,096,000,000, past the Int maximum of 2,147,483,647.
     */
    @JvmStatic
    fun getFreeSdCardSize(): Long {

        val stat = StatFs(FileUtils.SD_CARD_PATH)

        val availableBlocks = stat.availableBlocks.toLong()
        val blockSize = stat.blockSize.toLong()
        return availableBlocks * blockSize
    }

    @JvmStatic
    fun isSdCardMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * Login state is cleared before AppDelegate's mainActivity starts; FLAG_ACTIVITY_NEW_TASK is
     * needed because the start comes from the application context rather than from an Activity.
     */
    @JvmStatic
    fun launchMainActivity() {
        clearLoginState()
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setClass(LoochaApplication.getInstance(), AppDelegate.getInstance().mainActivity)
        LoochaApplication.getInstance().startActivity(intent)
    }

    @JvmStatic
    fun prepareBindIntent() {
        val intent = Intent()
        intent.action = LoochaApplication.getInstance().packageName + ".bind"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * A user mobile containing "_" counts as bound only if some bind account is non-empty and has
     * no "_"; a null bind list then gives false. A mobile without "_", including an empty one,
     * counts as bound.
     */
    @JvmStatic
    fun isMobileBound(): Boolean {
        return if (LoochaCookie.getUserMobile().indexOf("_") != -1) {
            LoochaCookie.getBindAccounts()
                    ?.find { it.indexOf("_") == -1 && !TextUtils.isEmpty(it) } != null
        } else {
            true
        }
    }


    /**
     * Same test as hasUserSession for a logged-in user, but returns false without a login even
     * when an anonymous member exists.
     */
    @JvmStatic
    fun hasLoggedInMobile(): Boolean {
        return if (LoochaCookie.isLoggedIn()) {
            !TextUtils.isEmpty(LoochaCookie.getUserMobile())
        } else {
            false
        }
    }

    @JvmStatic
    fun hasUserSession(): Boolean {
        return if (LoochaCookie.isLoggedIn()) {
            !TextUtils.isEmpty(LoochaCookie.getUserMobile())
        } else {
            // Without a login, a stored anonymous member alone counts as a session.
            LoochaCookie.getAnonymousMember() != null
        }
    }

    /**
     * Uses flags 0 and returns -1 on a failed lookup, so a failure is distinct from any real code;
     * getPackageVersionName returns an empty string in that case.
     */
    @JvmStatic
    fun getPackageVersionCode(context: Context): Int {
        var versionCode = -1
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionCode = pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    @JvmStatic
    fun getPackageVersionName(context: Context): String {
        var versionName = ""
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    /**
     * Looks only at the single top task and compares its top activity's package by prefix with
     * this package name; on newer Android versions getRunningTasks may list only the caller's own
     * tasks.
     */
    @JvmStatic
    fun isTopActivityInApp(context: Context): Boolean {
        val activityManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos = activityManager.getRunningTasks(1)
        if (!runningTaskInfos.isEmpty()) {
            val topActivity = runningTaskInfos[0].topActivity.packageName
            val packageName = context.packageName
            if (topActivity.startsWith(packageName)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isAppProcessInBackground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Every running process is checked
        for (info in activityManager.runningAppProcesses) {
            // True when a listed process is this package and its importance is
            // exactly IMPORTANCE_BACKGROUND.
            if ((info.processName == context.packageName)
                    && (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
                return true
            }
        }
        return false
    }

    /**
     * Order of shutdown: cancel notifications, sign off statistics, stop the push service, finish
     * the activity, post the ExitApplication event; the databases are closed and the process
     * killed only one second later, after those steps have had time to run.
     */
    @JvmStatic
    fun exitApp(context: Activity) {
        try {
            NotificationUtils.getInstance().onCancelNotificationAction()
            StatisticsAgentUtil.onProfileSignOff()
            val intent = Intent()
            intent.action = "action.exit_app"
            intent.setClass(context, AppDelegate.getInstance().pushService)
            context.stopService(intent)
            context.finish()
            EventBus.getDefault().post(context.applicationContext.packageName + ".ExitApplication")
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread; otherwise the constructor throws, the catch logs
            // it, and the process stays alive with the push service already stopped.
            Handler().postDelayed({
                OldDatabaseHelper.closeCurrent()
                DatabaseHelper2.closeAll()
                StatisticsAgentUtil.onKillProcess(context)
                System.exit(0)
            }, 1000)
        } catch (e: Exception) {
            Logger2.error(TAG, "onExitApp with exception: ", e.message)
            e.printStackTrace()
        }

    }

    /**
     * Same sequence as exitApp for callers holding only a Context: no Activity is finished, and
     * UserProcessor.clearShareToken runs in addition.
     */
    @JvmStatic
    fun exitAppWithContext(context: Context) {
        try {
            NotificationUtils.getInstance().onCancelNotificationAction()
            StatisticsAgentUtil.onProfileSignOff()
            UserProcessor.clearShareToken()
            val intent = Intent()
            intent.action = "action.exit_app"
            intent.setClass(context, AppDelegate.getInstance().pushService)
            context.stopService(intent)
            EventBus.getDefault().post(context.applicationContext.packageName + ".ExitApplication")
            Handler().postDelayed({
                OldDatabaseHelper.closeCurrent()
                DatabaseHelper2.closeAll()
                StatisticsAgentUtil.onKillProcess(context)
                System.exit(0)
            }, 1000)
        } catch (e: Exception) {
            Logger2.error(TAG, "onExitApp with exception: ", e.message)
            e.printStackTrace()
        }

    }

    /**
     * Shared teardown used by launchMainActivity, kickOut and logoutTo: clears the login-pass
     * flags, notifications, friend and group caches, anonymous members, admin flag, processors,
     * session and update settings, and only after those resets the LoochaCookie login fields.
     */
    @JvmStatic
    fun clearLoginState() {
        clearLoginPasses()
        NotificationUtils.getInstance().onCancelNotificationAction()
        NotifyManager.getInstance().cancelAll()
        val friendProcessor = ProcessorFactory.getProcessor(FriendProcessor::class.java)
        friendProcessor.clearFriends()
        LoochaCookie.clearGroupMaps()
        UserProcessor.clearCache(true)
        LoochaCookie.setAnonymousMember(null)
        LoochaCookie.setUserAnonymousMember(null)
        LoochaCookie.setAdminFlag("0")
        LoochaCookie.emojiDir = null
        AppDelegate.getInstance().resetProcessors()
        AppDelegate.getInstance().clearSession()
        UpdateSettingManager.reset()

        LoochaCookie.setLoggedIn(false)
        LoochaCookie.setLoochaUserId("0")
        LoochaCookie.setUserPassword("")
        LoochaCookie.setUserMobile("")
        LoochaCookie.updateLoginUser(null, false)
    }

    /**
     * Forced logout that keeps the process running: stops the music notification, clears login
     * state, signs off statistics, pauses ConnectionService and stops the push service; if any
     * step throws, the remaining steps are skipped and the error is only logged.
     */
    @JvmStatic
    fun kickOut(context: Context) {

        try {
            MusicNotificationManager.getInstance().stop()

            clearLoginState()

            StatisticsAgentUtil.onProfileSignOff()
            UserProcessor.clearShareToken()
            ConnectionService.getInstance().pauseService()
            val intent = Intent()

            intent.action = "action.exit_app"
            intent.setClass(context, AppDelegate.getInstance().pushService)
            context.stopService(intent)
        } catch (e: Exception) {
            Logger2.error(TAG, "kick out with exception: ", e.message)
            e.printStackTrace()
        }

    }


    /**
     * Logs out and moves to clazz: runs the kickOut teardown without the music stop, also frees
     * the push client and posts BroadcastActions.logoutAction, then starts clazz and finishes
     * context.
     */
    @JvmStatic
    fun logoutTo(context: Activity, clazz: Class<out Activity>) {

        try {
            clearLoginState()

            StatisticsAgentUtil.onProfileSignOff()
            UserProcessor.clearShareToken()

            val intent = Intent()

            intent.action = "action.exit_app"
            intent.setClass(context, AppDelegate.getInstance().pushService)
            context.stopService(intent)
            ConnectionService.getInstance().pauseService()
            LoochaPushClient.getInstance().freePushClient()

            // Subscribers to logoutAction are notified before the target activity starts.
            EventBus.getDefault().post(BroadcastActions.logoutAction)

            val intent3 = Intent()
            intent3.setClass(context, clazz)
            context.startActivity(intent3)
            context.finish()
        } catch (e: Exception) {
            Logger2.error(TAG, "onExitApp with exception: ", e.message)
            e.printStackTrace()
            // Any failure ends the process; System.exit does not return, so the finally block
            // below runs only on the success path.
            System.exit(0)
        }finally {
            StatisticsAgentUtil.onKillProcess(context)
        }

    }

    /**
     * Writes to the separate "storexml" file, not the Loocha or Local files the other helpers use.
     */
    @JvmStatic
    fun clearLoginPasses() {
        val settings = LoochaApplication.getInstance().getSharedPreferences("storexml", Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean("userLoginPass", false)
        editor.putBoolean("campusLoginPass", false)
        editor.apply()
    }

    @JvmStatic
    fun isOnAcPower(): Boolean {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing; it is null if none has been sent yet.
        val intent = LoochaApplication.getInstance().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (intent != null) {
            // 是否在充电
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            // 是否交流电源插入
            val acCharge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC
            // Requires both charging or full and an AC plug. Power from any other plug type
            // returns false.
            if (isCharging && acCharge) {
                return true
            }
        }
        return false
    }

    /**
     * Unlike showToast, delivers through a system broadcast with action packageName +
     * ".action.TOAST" and the text in extra "toastMsg"; an empty message sends nothing.
     */
    @JvmStatic
    fun sendToastBroadcast(message: String) {
        if (!TextUtils.isEmpty(message)) {
            val context = LoochaApplication.getInstance()
            val intent = Intent()
            intent.action = context.packageName + ".action.TOAST"
            intent.putExtra("toastMsg", message)
            context.sendBroadcast(intent)
        }

    }

    /**
     * Empty text stops here, so no ToastEvent is posted for it.
     */
    @JvmStatic
    fun showToast(message: String) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message, 0)
        }
    }

    @JvmStatic
    fun showToast(message: String, length: Int) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message, length, 0)
        }
    }

    @JvmStatic
    fun showToast(message: String, length: Int, code: Int) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message, length, code, ToastPriority.LOW)
        }
    }

    /**
     * This overload has no empty-message check. Only the shorter overloads filter empty text,
     * defaulting to length 0, code 0 and ToastPriority.LOW.
     */
    @JvmStatic
    fun showToast(message: String, length: Int, code: Int, toastColor: ToastPriority) {
        EventBus.getDefault().post(ToastEvent(BroadcastActions.campusToastAction, message, code, toastColor, length))
    }

    /**
     * Below KitKat the answer comes from a bit test on applicationInfo.flags instead of app ops.
     */
    @JvmStatic
    fun hasFloatPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // OP_SYSTEM_ALERT_WINDOW : 24
            isOpAllowed(context, 24)

        } else {
            (context.applicationInfo.flags and 0x8000000) == 0x8000000
        }
    }

    /**
     * checkOp is called by reflection through invokeAppOpsMethod; any reflection failure comes
     * back as -1, which differs from MODE_ALLOWED (0), so the method returns false.
     */
    @JvmStatic
    fun isOpAllowed(context: Context, param: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val mgr = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // Outside an incoming binder call, Binder.getCallingUid() returns this process's
                // own uid, so the op is checked for this app.
                val o = invokeAppOpsMethod(mgr, "checkOp", param, Binder.getCallingUid(), info.packageName)
                return o as Int == AppOpsManager.MODE_ALLOWED

            } catch (e: Exception) {
                Logger2.error("CheckMIUI", e.toString())
            }

        } else {
            Logger2.error("CheckMIUI", "Below API 19 cannot invoke!")
        }
        return false
    }

    @JvmStatic
    fun invokeAppOpsMethod(manager: AppOpsManager, method: String, param: Int, callingUid: Int, packageName: String): Any {
        var o: Any
        val appOpsClass = manager.javaClass

        try {
            // getDeclaredMethod finds only methods declared on manager's own runtime class with
            // exactly the (int, int, String) signature; if that lookup or the call fails, -1 is
            // returned.
            val declaredMethod = appOpsClass.getDeclaredMethod(method, *arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, String::class.java))
            o = declaredMethod.invoke(manager, param, callingUid, packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            o = -1
        }

        return o
    }

    // set once a 403 for the campus login has been handled, so that it is handled only once
    @Volatile
    private var forbiddenHandled = false
    @Volatile
    private var initialized = false
    private var mainActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun isForbiddenHandled(): Boolean {
        return forbiddenHandled
    }

    // a 403 for a logged-in user: the server wants the profile completed, as the processors do
    @JvmStatic
    fun onForbidden() {
        forbiddenHandled = true
        AppFramework.dispatchEvent(14)
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized
    }

    // loads the saved login once, for a process that the system restarts into a service or screen
    @JvmStatic
    fun initialize() {
        // The flag is set before LoochaApplication.initCookie() runs, so if initCookie throws,
        // later calls do not try the load again.
        if (!initialized) {
            initialized = true
            LoochaApplication.initCookie()
        }
    }

    // after a boot the services keep running only for a logged-in user
    @JvmStatic
    fun isAutoStartEnabled(): Boolean {
        return LoochaCookie.isLoggedIn()
    }

    // local changes go to the server only for a logged-in user with a connection
    @JvmStatic
    fun isSyncAllowed(context: Context?): Boolean {
        // A null context counts as not allowed instead of failing.
        if (context == null || !LoochaCookie.isLoggedIn()) {
            return false
        }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    // kept under its class name until AppFramework finishes or clears the kept activities
    @JvmStatic
    fun addActivity(activity: Activity) {
        // Keyed by class name, so a second instance of the same Activity class replaces the entry
        // for the first.
        AppFramework.activityRefs[activity.javaClass.name] = WeakReference(activity)
    }

    // a new registration starts without the stored campus profile
    @JvmStatic
    fun clearCampusPrefs(context: Context) {
        context.getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Held weakly so this singleton does not keep a destroyed activity alive; onAppExit drops the
     * reference.
     */
    @JvmStatic
    fun setMainActivity(activity: Activity) {
        mainActivity = WeakReference(activity)
    }

    // the main screen is left: notifications go and the statistics session ends; the process stays
    @JvmStatic
    fun onAppExit() {
        NotificationUtils.getInstance().onCancelNotificationAction()
        StatisticsAgentUtil.onProfileSignOff()
        mainActivity = null
    }

    // whether USB debugging (adb) is switched on in the developer options
    @JvmStatic
    fun isUsbDebugging(): Boolean {
        // Reads the global ADB_ENABLED setting with 0 as default, so a missing setting reads as
        // off.
        return Settings.Global.getInt(LoochaApplication.getInstance().contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
    }

    /**
     * BuildProperties.getInstance() may throw IOException, which is treated as no match.
     */
    @JvmStatic
    fun isMiui(): Boolean {
        try {
            val properties = BuildProperties.getInstance()
            if (properties.getProperty(miuiVersionCodeKey) == null
                    && properties.getProperty(miuiVersionNameKey) == null
                    && properties.getProperty(miuiStorageKey) == null) {
                return false
            }
        } catch (e: IOException) {
            return false
        }

        return true
    }

    /**
     * Unlike isMiui, this catches every Exception, not only IOException.
     */
    @JvmStatic
    fun isFlyme(): Boolean {
        try {
            val properties = BuildProperties.getInstance()
            if (properties.getProperty(flymeIconKey) == null
                    && properties.getProperty(flymeSetupKey) == null
                    && properties.getProperty(flymePublishedKey) == null) {
                // Fallback when none of the three keys exists: the display id must be present and
                // its value must contain flymeName.
                if (properties.hasProperty(displayIdKey)
                        && properties.getProperty(displayIdKey) != null && properties.getProperty(displayIdKey).contains(flymeName)) {
                    return true
                }
                return false
            }
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * Case-sensitive prefix check on Build.MANUFACTURER; a null or empty value gives false.
     */
    @JvmStatic
    fun isHtc(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return !TextUtils.isEmpty(manufacturer) && manufacturer.startsWith("HTC")
    }


    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS in the window flags and leaves every other bit
     * as it was; assigning win.attributes back applies the change.
     */
    @JvmStatic
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setTranslucentStatus(activity: Activity, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * Gets the internal status_bar_height resource id by reflection on
     * com.android.internal.R.dimen, then converts that dimension to pixels for this context; if
     * reflection fails, 0 is returned.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        if (statusBarHeight != 0) return statusBarHeight

        try {
            val c = Class.forName("com.android.internal.R\$dimen")!!
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field!!.get(obj).toString())
            statusBarHeight = context.resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return statusBarHeight
    }

    /**
     * Maps the SIM operator code string to 1, 2 or 3 through fixed code lists; any other code, or
     * a null operator, gives 0.
     */
    @JvmStatic
    fun getSimOperatorType(context: Context): Int {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm.simOperator != null) {
            val simOperState = tm.simOperator
            return if ("46000" == simOperState || "46002" == simOperState || "46007" == simOperState)
            // 中国移动卡
                1
            else if ("46001" == simOperState)
            // 中国联通卡
                2
            else if ("46003" == simOperState)
            // 中国电信卡
                3
            else
                0
        } else return 0
    }

    // 1: wifi, 2: 2G, 3: 3G, 4: 4G, 5: other mobile, 0: not connected
    @JvmStatic
    fun getNetworkType(context: Context): Int {

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkinfo = manager.activeNetworkInfo

        // Only a connected active network counts; a connected network of any type other than wifi
        // or mobile, for example ethernet, falls through to 0.
        if (networkinfo != null && networkinfo.isConnected) {
            if (networkinfo.type == ConnectivityManager.TYPE_WIFI) {
                return 1
            } else if (networkinfo.type == ConnectivityManager.TYPE_MOBILE) {
                // subtypeName is used only when the numeric subtype is not in the lists below.
                val description = networkinfo.subtypeName
                when (networkinfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_IDEN -> return 2

                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP -> return 3

                    TelephonyManager.NETWORK_TYPE_LTE -> return 4

                    else -> return if ("TD-SCDMA".equals(description, ignoreCase = true) || "WCDMA".equals(description, ignoreCase = true) || "CDMA2000".equals(description, ignoreCase = true)) {
                        // For example, an unlisted subtype named "wcdma" in any letter case gives
                        // 3, and any other unlisted name gives 5.
                        3
                    } else {
                        5
                    }
                }
            }
        }

        return 0
    }


    /**
     * The first call builds a WebView only to read its default user agent and caches the string; a
     * WebView must be created on the main thread, so that first call belongs there.
     */
    @JvmStatic
    fun getUserAgent(): String? {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = WebView(LoochaApplication.getInstance()).settings.userAgentString
        }
        return userAgent
    }


    /**
     * isMiui is tested first, so a device matching both checks gets only the first style; dark is
     * requested in both branches.
     */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity) {
        if (isMiui()) {
            setMiuiStatusBarDark(activity.window, true)
        } else if (isFlyme()) {
            setMeizuStatusBarDark(activity.window, true)
        }
    }

    /**
     * Reads the dark-mode flag constant by reflection and calls the window's setExtraFlags(value,
     * mask) with the flag as mask: dark passes the flag as value to set it, light passes 0 to
     * clear it. Returns true only if every reflective step succeeded; failures are swallowed.
     */
    @JvmStatic
    fun setMiuiStatusBarDark(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz = window.javaClass
            try {
                val darkModeFlag: Int
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (dark) {
                    //状态栏透明且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (e: Exception) {
                // MIUI window API not available
            }

        }
        return result
    }

    /**
     * ORs the dark-icon bit into the window's extra flags field for dark, or masks it out for
     * light, then reassigns window.attributes so the window picks up the edited params; returns
     * false when either field cannot be found.
     */
    @JvmStatic
    fun setMeizuStatusBarDark(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // getInt(null) works because the flag is a static field; meizuFlags is an instance
                // field and is read from this window's params.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
                result = true
            } catch (e: Exception) {
                // Meizu window flags not available
            }

        }
        return result
    }

    /**
     * A null user does nothing. The logged-in user's own id opens AppDelegate's rankActivity; any
     * other user opens liveActivity with the user passed as the "cache_user" serializable extra.
     */
    @JvmStatic
    fun openUserPage(context: Context, cacheUser: CacheUser?) {
        if (cacheUser != null) {
            if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId() == cacheUser.getUserId()) {
                context.startActivity(Intent(context, AppDelegate.getInstance().rankActivity))
            } else {
                val intent = Intent(context, AppDelegate.getInstance().liveActivity)
                intent.putExtra("cache_user", cacheUser as Serializable)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Acts only while MusicService is playing with currentType 4. A missing float permission posts
     * a request event when LoochaCookie.requestFloatPermission is set, but CuteMusicService is
     * started either way.
     */
    @JvmStatic
    fun startMusicFloatIfPlaying(context: Context) {
        if (MusicService.getInstance().state == MusicService.State.PLAY && MusicService.getInstance().currentType == 4) {
            if (LoochaCookie.requestFloatPermission) {
                if (!hasFloatPermission(LoochaApplication.getInstance())) {
                    EventBus.getDefault().post("action_request_float_permission")
                }
            }

            context.startService(Intent(context, CuteMusicService::class.java))
        }
    }

    /**
     * Stops the service that startMusicFloatIfPlaying starts; stopping a service that is not
     * running has no effect.
     */
    @JvmStatic
    fun stopCuteMusicService() {
        val intent = Intent(LoochaApplication.getInstance(), CuteMusicService::class.java)
        LoochaApplication.getInstance().stopService(intent)
    }

    /**
     * Changes the enabled state off the caller's thread through ThreadPool; the task holds only
     * the application context, and DONT_KILL_APP stops the package manager from killing this app
     * when the setting changes.
     */
    @JvmStatic
    fun setComponentEnabled(context: Context, componentClass: Class<*>, enabled: Boolean) {
        val appContext = context.applicationContext
        ThreadPool.getInstance().submit(Runnable {
            val component = ComponentName(appContext, componentClass)
            appContext.packageManager.setComponentEnabledSetting(component, if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        })
    }


}
