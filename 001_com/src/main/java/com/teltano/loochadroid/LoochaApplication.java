/*
 * Application base that stores itself in a static field on create, so that static helpers can
 * reach it. It passes its lifecycle to the Tinker loader and to the delegate class named in its
 * constructor. Static helpers read foreground and top-activity state from ActivityManager and
 * measure the screen size lazily. Other helpers schedule periodic jobs on LoochaJobService, taking
 * ids from a counter that lives for the process.
 */
package com.teltano.loochadroid;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.teltano.loochadroid.service.LoochaJobService;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.util.List;

public abstract class LoochaApplication extends TinkerApplication {
	private static final String LOG_TAG = LoochaApplication.class.getSimpleName();

	/**
	 * Null until onCreate runs; getInstance simply returns it, so static helpers called before
	 * then see null.
	 */
	public static Application instance;
	public static boolean IS_DEBUG = false;
	/**
	 * 0 means not measured yet; the getters measure on first use.
	 */
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	/**
	 * Next job id; it starts at 1 and grows by one on each schedule in this process.
	 */
	private static int kJobId = 1;
	static public JobScheduler jobScheduler;
	static ComponentName mServiceComponent = null;

	public LoochaApplication() {
		// Hands the Tinker loader the delegate class name and loader class to instantiate, with
		// all Tinker features enabled.
		super(ShareConstants.TINKER_ENABLE_ALL, "com.teltano.loochadroid.campuscloud.CampusApplicationLike", "com.tencent.tinker.loader.TinkerLoader", false);
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so code the delegate runs during creation can already
		// use getInstance.
		instance = this;
		super.onCreate();
	}

	public static String getStringData(Bundle args, String key) {
		// A value stored as an int makes getString return null, so the key is read again with
		// getInt; an absent key also gives null and then getInt's default, so the result is "0".
		String value = args.getString(key);
		if (value == null)
			value = String.valueOf(args.getInt(key));
		return value;
	}

	public static void initCookie() {
		LoochaCookie.init(getInstance());
	}

	public static Application getInstance() {
		if (instance == null) {
		}
		return instance;
	}

	public static boolean isBackground() {
		ActivityManager activityManager = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		// True only when the top task's top activity belongs to another package; an empty task
		// list counts as not background.
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
		if (!appProcesses.isEmpty()) {
			if (!appProcesses.get(0).topActivity.getPackageName().equals(getInstance().getPackageName())) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isAppOnFront() {
		ActivityManager activityManager = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getInstance().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses != null) {
			// A foreground main process or ":live" process counts, e.g. package "p" matches "p"
			// and "p:live"; a null process list gives false.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (TextUtils.equals(appProcess.processName, packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else if (TextUtils.equals(appProcess.processName, packageName + ":live")
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public static void initScreenSize() {
		WindowManager wm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// API 13 and up report size through getSize; older versions use the deprecated width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			mScreenWidth = size.x;
			mScreenHeight = size.y;
		} else {
			mScreenWidth = display.getWidth();
			mScreenHeight = display.getHeight();
		}
	}
	
	
	
	public static int getScreenWidth() {
		// Measured once on first use and reused after that; a measured size of 0 would be measured
		// again on each call.
		if (mScreenWidth == 0) {
			initScreenSize();
		}
		return mScreenWidth;
	}
	
	public static int getScreenHeight() {
		if (mScreenHeight == 0) {
			initScreenSize();
		}
		return mScreenHeight;
	}

	public static String getAppNameByPID(Context context, int pid) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the process name for pid, or an empty string when no running process has that
		// pid.
		for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
			if (processInfo.pid == pid) {
				return processInfo.processName;
			}
		}
		return "";
	}
	
	public static boolean isLiveOn(){
		ActivityManager activityManager = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
		// a push that comes while the app has no task of its own
		if (appProcesses.isEmpty())
			return false;
		// Matches by class-name suffix, so a class with that simple name counts whatever its
		// package.
		String clazz = appProcesses.get(0).topActivity.getClassName();
		if (clazz.endsWith(".ActCampusLiveOnOfQiniuSDK"))
			return true;

		return false;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	static public int schedulerJobs(String action ,long period){
		return schedulerJobs(action,period,null);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	static public int schedulerJobs(String action,long period, PersistableBundle bundle){
		if(jobScheduler ==null)
			jobScheduler = (JobScheduler) getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if(mServiceComponent ==null)
			mServiceComponent = new ComponentName(instance, LoochaJobService.class);
		// Post-increment: the first call uses id 1 and leaves the counter at 2; the id is returned
		// so it can be passed to cancelJob.
		int kJobId = LoochaApplication.kJobId++;
		JobInfo.Builder builder = new JobInfo.Builder(kJobId, mServiceComponent);
		// A bundle passed in by the caller is used as is and gets no job_action_name; only the
		// null case builds a bundle holding the action.
		if(bundle==null){
			bundle = new PersistableBundle();
			bundle.putString("job_action_name",action);
		}
		builder.setExtras(bundle);
		// Periodic in milliseconds, as JobInfo expects, with no idle or charging requirement.
		builder.setPeriodic(period);
		builder.setRequiresDeviceIdle(false);
		builder.setRequiresCharging(false);
		jobScheduler.schedule(builder.build());
		return kJobId;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	static public void cancelJob(int jobId){
		// Without a scheduler, no job was scheduled through this class in this process, so there
		// is nothing to cancel.
		if(jobScheduler !=null)
			jobScheduler.cancel(jobId);
	}
}
