/*
 * Gathers app-wide helpers around the application singleton: typed reads and writes over two main
 * SharedPreferences files, package version lookup, login checks against LoochaCookie, exit and
 * logout sequences, toast broadcasts, and device, network and window queries. Getters and setters
 * pair by file, so a value written with a Local setter is read back only by the matching Local
 * getter. The exit, kick-out and logout paths all send the same exit-action stop request to the
 * push service. They differ in whether they clear login state, start an activity or end the
 * process. Several device checks use reflection and return false or zero when the looked-up member
 * is absent.
 */
package com.teltano.loochadroid.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sylenix.push.config.BuildProperties;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.FriendSyncProcessor;
import com.teltano.loochadroid.provider.processor.chat.UserProcessor;
import com.teltano.loochadroid.receiver.CacheClearReceiver;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SystemUtil {

	private static String TAG = SystemUtil.class.getSimpleName();

	// get system info

	public static boolean sendSms(String phoneNumber, String content) {
		boolean result = false;
		try {
			SmsManager mSmsManager = SmsManager.getDefault();
			// Returns true once sendTextMessage returns without throwing; no sent or delivery
			// intents are passed, so the result says nothing about whether the message went out.
			mSmsManager.sendTextMessage(phoneNumber, null, content, null, null);
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * @see 移除键值对
	 * @param context
	 * @param key
	 */
	public static void removePreference(Context context, String key) {
		// Removes the key only from loocha_preference.xml; a value stored in local_application by
		// a Local setter stays.
		context.getSharedPreferences("loocha_preference.xml", 0).edit()
				.remove(key).commit();
	}

	// get boolean settings

	public static boolean getBooleanPreference(Context context, String key) {
		// A missing key reads as false here, and the Local variant uses the same default against
		// local_application.
		return getBoolean2(context, key, "loocha_preference.xml", false);
	}

	public static boolean getLocalBooleanPreference(Context context,String key) {
		return getBoolean2(context, key,"local_application", false);
	}

	/**
	 * Common reader behind both boolean getters; strUtil names the preferences file, so any file
	 * can be read with a caller default.
	 */
	public static boolean getBoolean2(Context mContext, String key,String strUtil, boolean defaultValue) {
		SharedPreferences preference = mContext.getSharedPreferences(strUtil,0);
		return preference.getBoolean(key, defaultValue);
	} 

	// get int settings

	public static int getIntPreference(Context context, String key) {
		// A missing int key reads as 0 in both files, so callers cannot tell a stored 0 from an
		// absent key.
		return getInt2(context, key, "loocha_preference.xml", 0);
	}

	public static int getLocalIntPreference(Context context, String key) {
		return getInt2(context, key, "local_application", 0);
	}

	public static int getInt2(Context context, String key, String filedName,int value) {
		// The lock is the key String object, so calls serialize only when they pass the same
		// String instance, such as the same literal.
		synchronized (key) {
			SharedPreferences preference = context.getSharedPreferences(filedName, 0);
			return preference.getInt(key, value);
		}
	}

	// get long settings

	public static Long getLongPreference(Context context, String key,Long value) {
		// Unlike the other getters, the default comes from the caller; it is unboxed for getLong,
		// so a null default throws NullPointerException.
		return getLong2(context, key, "loocha_preference.xml", value);
	}

	public static Long getLocalLongPreference(Context context, String key,
			Long value) {
		return getLong2(context, key, "local_application",
				value);
	}

	public static Long getLong2(Context context, String key,
			String filedName, Long value) {
		SharedPreferences preference = context.getSharedPreferences(filedName, 0);
		return preference.getLong(key, value);
	}

	// get float settings

	public static float getFloatPreference(Context context, String key,
			float defaultValue) {
		// Reads local_application although the name lacks Local; the only float setter that fixes
		// a file, setLocalFloatPreference, writes that same file.
		return getFloat2(context, key, "local_application",
				defaultValue);
	}

	public static float getFloat2(Context context, String key,
			String filedName, float defaultValue) {
		SharedPreferences preference = context.getSharedPreferences(filedName,0);
		return preference.getFloat(key, defaultValue);
	}

	// get string settings

	public static String getStringPreference(Context context, String key) {
		// A missing string reads as the empty string, not null, unless a caller uses getString2
		// with its own default.
		return getString2(context, key, "loocha_preference.xml",
				"");
	}

	public static String getLocalStringPreference(Context context, String key) {
		return getString2(context, key,
				"local_application", "");
	}

	public static String getString2(Context context, String key,String filedName, String defaultValue) {
		SharedPreferences preference = context.getSharedPreferences(filedName,0);
		return preference.getString(key, defaultValue);
	}

	/**
	 * put key boolean into preferences
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setBooleanPreference(Context context, String key,
			boolean value) {
		// Writes the file first, then mirrors the personal-message notification key into
		// LoochaCookie.notifyPersonalMsg; writing that key through putBoolean or the Local setter
		// skips the in-memory update.
		putBoolean(context, key, value, "loocha_preference.xml");
		// 作为变量更新
		if("notification_personal_new_msg".equals(key)){
			LoochaCookie.notifyPersonalMsg = value;
		}
	}

	public static void setLocalBooleanPreference(Context context, String key,boolean value) {
		putBoolean(context, key, value,"local_application");
	}

	/**
	 * Shared writer behind both boolean setters; commit writes synchronously before returning.
	 */
	public static void putBoolean(Context context, String key, boolean value,String filedName) {
		SharedPreferences preference = context.getSharedPreferences(filedName,0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * @see put key int into preferences
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setIntPreference(Context context, String key, int value) {
		putInt(context, key, value, "loocha_preference.xml");
	}

	public static void setLocalIntPreference(Context context, String key,int value) {
		putInt(context, key, value, "local_application");
	}

	public static void putInt(Context context, String key, int value,String filedName) {
		// Same per-String-instance lock as getInt2, so a read and a write with the same key
		// instance do not interleave.
		synchronized (key) {
			SharedPreferences preference = context.getSharedPreferences(filedName,0);
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * @see put key string into preferences
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setStringPreference(Context context, String key,String value) {
		putString(context, key, value, "loocha_preference.xml");
	}

	public static void setLocalStringPreference(Context context, String key,String value) {
		putString(context, key, value, "local_application");
	}

	public static void putString(Context context, String key, String value,String filedName) {
		SharedPreferences preference = context.getSharedPreferences(filedName,0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * @see put key long into preferences
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setLongPreference(Context context, String key, Long value) {
		putLong(context, key, value, "loocha_preference.xml");
	}

	public static void setLocalLongPreference(Context context, String key,
			Long value) {
		putLong(context, key, value, "local_application");
	}

	/**
	 * The value is unboxed for putLong, so a null Long throws NullPointerException before anything
	 * is written.
	 */
	public static void putLong(Context context, String key, Long value,
			String filedName) {
		SharedPreferences preference = context.getSharedPreferences(filedName,0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * @see put key float into preferences
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setLocalFloatPreference(Context context, String key,float value) {
		putFloat(context, key, value, "local_application");
	}

	public static void putFloat(Context context,String key, float value,String filedName) {
		SharedPreferences preference = context.getSharedPreferences(filedName,0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * @see get the version code in manifest
	 */
	public static int getVersionCode(Context context) {
		// Returns 0 when the package lookup fails, where getVersionCodeNoFlags returns -1; this
		// call passes flag value 16384 where the NoFlags variants pass 0.
		int versionCode = 0;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	/**
	 * @see get the version name
	 * @return 版本名
	 */
	public static String getVersionName() {
		// Besides returning the name, each call refreshes AppConstants.numericVersion; a failed
		// package lookup returns the empty string.
		String versionName = "";
		try {
			Context mContext = LoochaApplication.getInstance();
			PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 16384);
			versionName = packInfo.versionName;
			    try{
			    	// Splits on a literal dot (escaped because split takes a regex) and packs the
			    	// first three parts as major*1000000 + minor*1000 + patch, so "3.12.5" gives
			    	// 3000000 + 12000 + 5 = 3012005. Parts past the third are ignored; fewer than
			    	// three parts throw inside this inner try and leave numericVersion as it was.
			    	String[] strs = versionName.split("\\.");
			        if(strs != null){
			           int subk1 = ConvertUtil.stringToInt(strs[0]);
					   int subk2 = ConvertUtil.stringToInt(strs[1]);
					   int subk3 = ConvertUtil.stringToInt(strs[2]);
					   AppConstants.numericVersion = String.valueOf(subk1*1000*1000+subk2*1000+subk3);
		         	}
			    }catch(Exception e){
			    	e.printStackTrace();
			    }

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			return versionName;
	}

	/**
	 * @see get the client id
	 * @return client id format: Android_&lt;package&gt;_&lt;versionName&gt;
	 */
	public static String getClientId() {
		// The regex drops every run of letters followed by a dot, so "com.teltano.loochadroid"
		// becomes "loochadroid" and the result reads "Android_loochadroid_3.12.5". A segment
		// holding digits or other non-letters before its dot is kept.
		return "Android_"+LoochaApplication.getInstance().getPackageName().replaceAll("[a-zA-Z]+\\.", "")+"_"+getVersionName(); 
	}

	/**
	 * @see clear the cache files once
	 */
	public static void clearCacheFileOnce(){
		Context mContext = LoochaApplication.getInstance();
		// The flag is stored before clearing, so the clear runs at most once even if clearCache
		// throws; removing key_clear_cache_file lets it run again.
		if(!getBooleanPreference(mContext, "key_clear_cache_file")){
			setBooleanPreference(mContext, "key_clear_cache_file", true);
			CacheClearReceiver cacheClearReceiver = new CacheClearReceiver();
			cacheClearReceiver.clearCache(mContext);
		}
	}

	/**
	 * @see get the SD card free space
	 * @return
	 */
	public static long getAvailableSdSize() {
		StatFs stat = new StatFs(FileUtils.SD_CARD_PATH);
		// Both ints are widened to long before multiplying: 4096-byte blocks × 1,000,000 free
		// blocks = 4,096,000,000 bytes, which would not fit in an int.
		long bSize = stat.getBlockSize();
		long bCount = stat.getAvailableBlocks();
		return bSize * bCount;
	}

	/**
	 * @see judge the storage card
	 * @return
	 */
	public static boolean isSdCardMounted() {
		String storateState = Environment.getExternalStorageState();
		// Only the exact mounted state counts; a read-only mount or any other state gives false.
		return storateState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * @see restart the whole app
	 */
	public static void restartApp() {
		clearLoginState();
		Intent playIntent = new Intent();
		// Login data is cleared first, so the profile activity starts logged out;
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
		// not an activity.
		playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		playIntent.setClass(LoochaApplication.getInstance(), AppDelegate
				.getInstance().getProfileActivity());
		LoochaApplication.getInstance().startActivity(playIntent);
	}
	
	public static void buildBindIntent(){
		Intent intent = new Intent();
		Context context = LoochaApplication.getInstance();
		intent.setAction(context.getPackageName() + ".bind");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}


	/**
	 * check cookie valid
	 */
	public static boolean isCookieInvalid() {
		// The cookie counts as valid only when the user mobile contains an underscore and no bound
		// account is a non-empty string without one. Mobile "a_b" with accounts {"c_d"} gives
		// false, and with {"c_d","e"} gives true. A mobile without "_" gives true before accounts
		// are read. Empty account entries are skipped, and a null account array counts as valid.
		boolean flag = true;
		String cookieLooca = LoochaCookie.getUserMobile();
		int index = cookieLooca.indexOf("_");
		if (index != -1) {
			flag = false;
		}else{
			return flag;
		}
		String campusLooch[] = LoochaCookie.getBindAccounts();
		if(campusLooch==null){
			return flag;
		}
		for (String campusCookie : campusLooch) {
			int campusCookieIndex = campusCookie.indexOf("_");
			if (campusCookieIndex == -1&&!TextUtils.isEmpty(campusCookie)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static boolean isLoggedInWithMobile() {
		return LoochaCookie.isLoggedIn()&&! StringUtil.isEmpty(LoochaCookie.getUserMobile());
	}

	/**
	 * @see 判断登录状态是否有效
	 * @return
	 */
	public static boolean isLoggedIn() {
		// When the cookie says logged in, a non-empty mobile is also required; otherwise a
		// non-null login user is enough, so this can return true where isLoggedInWithMobile
		// returns false.
		if (LoochaCookie.isLoggedIn()) {
			if(StringUtil.isEmpty(LoochaCookie.getUserMobile())){
				return false;
			}
		} else {
			if (LoochaCookie.getLoginUser() == null) {
				return false;
			}
		}
		return true;
	}

	public static int getVersionCodeNoFlags(Context context) {
		int versionCode = -1;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionNameNoFlags(Context context) {
		// Returns the empty string on failure and, unlike getVersionName, leaves
		// AppConstants.numericVersion untouched.
		String versionName = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * @see 应用是否在前端显示
	 * @param context
	 * @return
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task and compares its top activity's package by prefix, so
		// any package name beginning with this package's name counts.
		List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
		if (!taskInfos.isEmpty()) {
			String currentActivity = taskInfos.get(0).topActivity
					.getPackageName();
			if (currentActivity.startsWith(context.getPackageName()))
				return true;
		}
		return false;
	}

	/**
	 * @see 应用进程是否在后台运行
	 * @param context
	 * @return
	 */
	public static boolean isAppProcessRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am
				.getRunningAppProcesses();
		boolean isFront = false;
		// True when a process named exactly after the package reports importance 400; the loop
		// stops at the first match, and none matching gives false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())
					&& appProcess.importance == 400) {
				isFront = true;
				break;
			}
		}
		return isFront;
	}

	public static void exitApp(final Activity activity) {
		try {
			// Order: cancel notifications, sign off statistics, stop the push service with the
			// exit action, finish the activity and broadcast package + ".ExitApplication". After
			// 1000 ms it closes both database helpers and ends the process.
			NotificationUtils.getInstance().onCancelNotificationAction();
			StatisticsAgentUtil.onProfileSignOff();
			Intent service = new Intent();
			service.setAction("action.exit_app");
			service.setClass(activity, AppDelegate.getInstance()
					.getPushService());
			activity.stopService(service);

			activity.finish();
			//随app结束而结束的服务在这里发送广播
			Intent intent = new Intent();
			intent.setAction(activity.getApplicationContext().getPackageName()+".ExitApplication");
			activity.sendBroadcast(intent);
			// new Handler() binds to the calling thread's Looper, so the caller needs a thread
			// that has one. The delay lets the stop request, finish and broadcast above be issued
			// before System.exit(0). An exception before this point is logged and the process
			// keeps running.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					OldDatabaseHelper.closeCurrent();
					DatabaseHelper2.closeAll();
					StatisticsAgentUtil.onKillProcess(activity);
					System.exit(0);
				}
			}, 1000);

		} catch (Exception e) {
			LogUtil.d(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}

	public static void exitAppSilently(final Context context) {
		try {
			// Same exit sequence as exitApp, but it takes any Context, finishes no activity and
			// also clears the share token.
			NotificationUtils.getInstance().onCancelNotificationAction();
			StatisticsAgentUtil.onProfileSignOff();
			UserProcessor.clearShareToken();
			Intent service = new Intent();
			service.setAction("action.exit_app");
			service.setClass(context, AppDelegate.getInstance().getPushService());
			context.stopService(service);

			//随app结束而结束的服务在这里发送广播
			Intent intent = new Intent();
			intent.setAction(context.getApplicationContext().getPackageName()+".ExitApplication");
			context.sendBroadcast(intent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					OldDatabaseHelper.closeCurrent();
					DatabaseHelper2.closeAll();
					StatisticsAgentUtil.onKillProcess(context);
					System.exit(0);
				}
			}, 1000);

		} catch (Exception e) {
			LogUtil.d(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Puts login data back to logged-out defaults; ApplicationUtil holds the same steps for the
	 * current LoochaCookie. restartApp, kickOut and logoutAndRestart all share this.
	 */
	private static void clearLoginState() {
		ApplicationUtil.clearLoginState();
	}

	public static void kickOut(final Context context) {
		try {
			// Leaves the process running and starts no activity. It stops music, clears login
			// state, signs off, clears the share token, pauses the connection service and stops
			// the push service. An exception at any step skips the steps after it.
			MusicNotificationManager.getInstance().stop();
			clearLoginState();
			StatisticsAgentUtil.onProfileSignOff();
			UserProcessor.clearShareToken();
			ConnectionService.getInstance().pauseService();
			Intent service = new Intent();
			service.setAction("action.exit_app");
			service.setClass(context, AppDelegate.getInstance()
					.getPushService());
			context.stopService(service);

		} catch (Exception e) {
			LogUtil.d(TAG, "kick out with exception: ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 用户注销并且返回用户登陆界面
	 * @param activity
	 */
	public static void logoutAndRestart(final Activity activity,
			final Class<? extends Activity> targetActivity) {
		try {
			// After clearing login data and releasing push and connection services, posts
			// logoutAction on the default EventBus, then starts targetActivity and finishes the
			// caller. If any step throws, System.exit(0) ends the process and the finally block
			// does not run, so onKillProcess runs only on the normal path.
			clearLoginState();
			StatisticsAgentUtil.onProfileSignOff();
			UserProcessor.clearShareToken();
			Intent service = new Intent();
			service.setAction("action.exit_app");
			service.setClass(activity, AppDelegate.getInstance()
					.getPushService());
			activity.stopService(service);
			ConnectionService.getInstance().pauseService();
			LoochaPushClient.getInstance().freePushClient();
			org.greenrobot.eventbus.EventBus.getDefault().post(BroadcastActions.logoutAction);
			Intent intent = new Intent();
			intent.setClass(activity, targetActivity);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			LogUtil.d(TAG, "onExitApp with exception: ", e.getMessage());
			e.printStackTrace();
			System.exit(0);
		} finally {
			StatisticsAgentUtil.onKillProcess(activity);
		}
	}

	public static void clearLoginFlags() {
		Context mContext = LoochaApplication.getInstance();
		// Uses a third file, storexml, which the getters and setters above never touch; both flags
		// are set false in one commit.
		SharedPreferences prefs = mContext.getSharedPreferences("storexml",Context.MODE_PRIVATE);
		SharedPreferences.Editor userEidtor = prefs.edit();
		userEidtor.putBoolean("userLoginPass", false);
		userEidtor.putBoolean("campusLoginPass", false);
		userEidtor.commit();
	}

	/**
	 * @see 判断手机是否充电并且为USB充电
	 */
	public static boolean isCharging() {
		Context context = LoochaApplication.getInstance();
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver returns the current sticky battery broadcast without registering
		// anything. The result is true only when the status is charging or full and the plug type
		// is USB. Missing extras default to -1, which matches neither.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		// 充电方式
		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		return isCharging && usbCharge;
	}
	

	public static void showToast(String content){
		// Only broadcasts package + ".action.TOAST" with the text in the toastMsg extra; empty or
		// null text sends nothing.
		if(!TextUtils.isEmpty(content)){
			Context context = LoochaApplication.getInstance();
			Intent intent = new Intent();
			intent.setAction(context.getPackageName()+".action.TOAST");
			intent.putExtra("toastMsg", content);
			context.sendBroadcast(intent);
		}
	}
	
	public static void showShortToast(final String text) {
		if(!TextUtils.isEmpty(text)){
			showToastWithDelay(text, Toast.LENGTH_SHORT);
		}
	}
	
	public static void showToastWithDelay(final String text, final int duration) {
		if(!TextUtils.isEmpty(text)){
			scheduleToast(text, duration, 0);
		}
	}
	
	public static void scheduleToast(final String text, final int duration, final int priority) {
		// The broadcast is sent from BackgroundExecutor 850 ms after the call, not at once. The
		// two callers above check the text for emptiness, but this method does not.
		BackgroundExecutor.getInstance().schedule(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra(BroadcastActions.extraMakeText, text);
                intent.putExtra(BroadcastActions.extraMakePriority, duration);
                intent.putExtra(BroadcastActions.extraMakeType, priority);
				intent.setAction(BroadcastActions.campusToastAction);
				LoochaApplication.getInstance().sendBroadcast(intent);
			}
		}, 850L, TimeUnit.MILLISECONDS);
	
	}
	
		
	public static boolean canDrawOverlays(Context context) {      
	    // From API 19 the answer comes from the app-op check for op 24. Below that, 0x8000000 and
	    // 134217728 are the same value, so the test is whether that single bit is set in the
	    // application flags.
	    if (Build.VERSION.SDK_INT >= 19) {      
	        return checkAppOp(context, 24);      
	    } else {      
	        if ((context.getApplicationInfo().flags & 0x8000000) == 134217728) {      
	            return true;      
	        } else {      
	            return false;      
	        }      
	    }      
	}

	protected static boolean checkAppOp(Context context, int opInt) {      
	    if (Build.VERSION.SDK_INT >= 19) {      
	        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);      
	        try {      
	            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);      
	            // Calls checkOp reflectively with the uid from Binder and this package's name.
	            // Only a result equal to MODE_ALLOWED gives true; the -1 that invokeAppOpsMethod
	            // returns on failure, or any exception here, gives false.
	            Object result = invokeAppOpsMethod(manager, "checkOp",opInt,Binder.getCallingUid(), info.packageName);      
	            return (Integer) result == AppOpsManager.MODE_ALLOWED;      
	        } catch (Exception e) {      
	            LogUtil.d("CheckMIUI", e.toString());      
	        }      
	    } else {      
	        LogUtil.d("CheckMIUI", "Below API 19 cannot invoke!");      
	    }      
	    return false;      
	}

	public static Object invokeAppOpsMethod(AppOpsManager manager,
			String methodName, int opInt, int uid, String packageName) {      
	    Class c = manager.getClass();      
	    try {      
	        Class[] clazzArray = {int.class, int.class, String.class};      
	        // getDeclaredMethod finds only methods declared on the manager's runtime class itself
	        // with signature (int, int, String); any lookup or invocation failure returns the
	        // boxed -1.
	        Method method = c.getDeclaredMethod(methodName, clazzArray);      
	        Object[] valueArray = {opInt, uid, packageName};      
	        return method.invoke(manager, valueArray);      
	    } catch (Exception e) {      
	        e.printStackTrace();      
	        return -1;      
	    }      
	}

    public static boolean isMiui(Context context) {
		boolean isMiui = false;
		try {
			// True when any of the three build properties read through BuildProperties is
			// non-null; an IOException while reading leaves the result false.
			BuildProperties properties = BuildProperties.getInstance();
			if (properties.getProperty("ro.miui.ui.version.code") != null
					|| properties.getProperty("ro.miui.ui.version.name") != null
					|| properties.getProperty("ro.miui.internal.storage") != null) {
				isMiui = true;
			}
		} catch (IOException e) {
		}
		return isMiui;
	}

	public static boolean hasSmartBar() {
		try {
			// Only checks that Build declares a public method of that name and never calls it.
			// getMethod throws rather than returning null when it is absent, so the catch supplies
			// the false result.
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			return method != null;
		} catch (final Exception e) {
			return false;
		}
	}

	public static boolean isHtcDevice(){
		String vendor = android.os.Build.MANUFACTURER;
		// Case-sensitive prefix test on the manufacturer string; null or empty gives false.
		return !TextUtils.isEmpty(vendor) && vendor.startsWith("HTC");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)  
	public static void setTranslucentStatusBar(Activity activity,boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only this bit, leaves the other window flags as they were, and reapplies
		// the attributes so the change takes effect.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Cached pixel height; 0 means not yet found, so a failed lookup is retried on every call.
	 */
	private static int statusBarHeight = 0;

	public static int getStatusBarHeight(Context context){
		if(statusBarHeight!=0){
			return statusBarHeight;
		}
		try{
			// Reads the resource id from the framework's internal dimen class by reflection and
			// converts it to pixels with this context's resources; any failure leaves the cache at
			// 0 and returns 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		}catch(Exception e){
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 获取SIM卡运营商的编号，再根据SIM卡运营商的编号判断
	 * @param context
	 * @return 1 中国移动 2 中国联通 3 中国电信 4 其他 
	 */
	public static int getSimOperatorType(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = tm.getSimOperator();
		// Compares the SIM operator as exact strings: three codes give 1, and one code each gives
		// 2 and 3. Any other code, including the empty string, or a null value gives 4.
		if(iNumeric!=null){
			if ((iNumeric.equals("46000")) || (iNumeric.equals("46002")) || (iNumeric.equals("46007"))) {  
				// 中国移动
				return 1;
			} else if (iNumeric.equals("46001")) {  
				// 中国联通
				return 2;
			} else if (iNumeric.equals("46003")) {  
				// 中国电信
				return 3;
			} else {  
				return 4;
			} 
		}  
		return 4;
	}



	/**
	 * @param context
	 * @return 1 2g  2 3g 3 wifi 4 4g 5 未知
	 */
	public static int getNetworkType(Context context){
		// Stays 5 when there is no active connected network or its type is neither Wi-Fi nor
		// mobile; mobile subtypes are mapped through the lists below.
		int netType = 5;
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMan.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = 3;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					String typeName = info.getSubtypeName();
					switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = 4;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netType = 2;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = 1;
						break;
					default:
						// An unlisted subtype falls back to its subtype name, compared with case
						// ignored: "wcdma" or "TD-SCDMA" gives 2, anything else 5.
						if (typeName.equalsIgnoreCase("TD-SCDMA")||typeName.equalsIgnoreCase("WCDMA")||typeName.equalsIgnoreCase("CDMA2000")) {
							netType = 2;
						} else {
							netType = 5;
						}
						break;
					}
				}
		}
		return netType;
	}

	private static float density;
	public static float getDensity(Activity activity) {
		// Cached display density; 0 means unset, so a null activity before the first successful
		// call returns 0.
		if(density==0&&activity!=null){
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		return density;
	}

	static String userAgent;
	public static String getUserAgent(Context context){
		// Built once from a WebView on the application context, whatever context is passed, and
		// reused while non-empty.
		if(TextUtils.isEmpty(userAgent)){
			userAgent = new WebView(LoochaApplication.getInstance()).getSettings().getUserAgentString();
		}
		return userAgent;
	}

	public static void setStatusBarDarkMode(Activity activity) {
		// The property-based check is tried first, then the Build method check. Only the first
		// match is applied, its boolean result is ignored, and on other devices nothing changes.
		if(isMiui(activity)){
			setMiuiStatusBarDarkMode(activity.getWindow(), true);
		}else if(hasSmartBar()){
			setMeizuStatusBarDarkMode(activity.getWindow(), true);
		}
	}

	public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
		boolean result = true;
		if (window != null) {
			Class clazz = window.getClass();
			try {
				int darkModeFlag = 0;
				// Reads the dark-mode flag value from a LayoutParams class loaded by name, then
				// calls setExtraFlags(value, mask). Dark mode writes the flag into its own mask
				// bits and light mode writes 0 there. A missing class, field or method, or a null
				// window, gives false.
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				if (darkmode) {
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
				} else {
					extraFlagField.invoke(window, 0, darkModeFlag);
				}
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	public static boolean setMeizuStatusBarDarkMode(Window window, boolean darkmode) {
		boolean result = true;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				// Reads a bit field and an instance int field of WindowManager.LayoutParams by
				// reflection, sets or clears only that bit, and reapplies the attributes.
				// getInt(null) succeeds only if the bit field is static, and any exception or a
				// null window gives false.
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (darkmode) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				window.setAttributes(lp);
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
}
