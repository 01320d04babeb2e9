/*
 * Downloads, updates and launches plugin APKs through the DL plugin manager, with one shared
 * update check per PluginType. Constructing a loader calls preparePlugin, which registers a
 * DelegatingListener for the type in the static map under LOCK. On a background executor it then
 * fetches the type's JSON version record and downloads a newer APK to the local path. Download
 * callbacks go to whichever PluginLoader2 instance is currently the listener's target. startPlugin
 * either attaches to a pending listener and launches once the check finishes, or launches the
 * local APK's first activity at once.
 */
package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.download.DownloadCallback;
import com.teltano.loochadroid.model.VersionBean;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.HashMap;

public class PluginLoader2 implements DownloadCallback, Runnable {
	private static final String TAG = PluginLoader2.class.getSimpleName();
	/**
	 * The preference picks LoochaCookie.pluginDir over appFilesPath as the folder for the APK.
	 */
	private boolean readFromSdcard = false;
	/**
	 * Guards the loaders map, which is touched from the UI thread and from the background check.
	 */
	private static Object LOCK = new Object();

	private PluginType type;
	private WeakReference<Activity> activityRef;
	private String apkName;
	private String apkPath;
	private Bundle extras;
	private int requestCode;
	private ProgressDialog progressDialog;
	/**
	 * Holds the time of the last launch attempt, used for the 800 ms repeat guard in launchPlugin.
	 */
	private long lastStartTime;

	/**
	 * Each entry is a listener while its type's check or download is running, and null once it has
	 * finished; the key itself stays, so preparePlugin does not start a second check.
	 */
	private static HashMap<PluginType, DelegatingListener> loaders = new HashMap<PluginType, DelegatingListener>();

	public static void clearLoaders(){
		loaders.clear();
	}

	public PluginLoader2(PluginType type){
		PluginLoader2.preparePlugin(type);
		this.type = type;
        this.apkName = type.name() + ".apk";
        readFromSdcard = SystemUtil.getBooleanPreference(LoochaApplication.getInstance(), "key_is_read_plugin_from_sdcard");
        if(readFromSdcard){
        	apkPath = LoochaCookie.pluginDir + File.separator + apkName;
        }else{
        	apkPath = LoochaCookie.appFilesPath + File.separator + apkName;
        }
	}

	public void startPlugin(Activity activity, Bundle extras){
		startPluginForResult(activity, extras, -1);
	}

	/**
	 * With a pending listener, this instance becomes its target so the download callbacks and the
	 * later launch in run() reach it; otherwise it launches right away.
	 */
	public void startPluginForResult(Activity activity, Bundle extras, int requestCode) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.extras = extras;
		this.requestCode = requestCode;

		synchronized (LOCK){
			DelegatingListener loader = loaders.get(type);
			if (loader != null) {
				loader.setTarget(this);
				showProgressDialog(activity);
				return;
			}
		}

		LogUtil.debug(TAG,"startPlugin ===> ");
		launchPlugin(activity);
	}

	/**
	 * Attempts closer than 800 ms apart are dropped, and each dropped one still moves the mark:
	 * calls at 1000, 1500 and 2200 launch only at 1000, since 500 and 700 are both under 800.
	 */
	private void launchPlugin(Activity activity){
		long now = System.currentTimeMillis();
		if(lastStartTime != 0 && now - lastStartTime < 800){
			lastStartTime = now;
			return;
		}
		lastStartTime = now;

		//本地存在
		PackageInfo packageInfo = DLUtils.getPackageInfo(activity, apkPath);
		if (packageInfo != null){
			String packageName = packageInfo.packageName;
            int curCode = packageInfo.versionCode;
			LogUtil.debug(TAG, "check version ===> current:", curCode, " min suppert version:", type.minVersion);

			// The local APK must be at least the type's minVersion (MediaLibrary needs 8) and
			// declare an activity; the first declared activity is the one started.
			if(curCode >= type.minVersion &&
					packageInfo.activities != null &&
                	packageInfo.activities.length > 0){
				String className = packageInfo.activities[0].name;

				if(!TextUtils.isEmpty(packageName) &&
						!TextUtils.isEmpty(className)){
					LogUtil.info(TAG, "start plugin");

					DLPluginManager pluginManager = DLPluginManager.getInstance(activity);
					pluginManager.loadApk(apkPath, true);
					DLIntent intent = new DLIntent(packageName, className);
					if(extras != null){
						intent.putExtras(extras);
					}
					// requestCode is -1 when the call came through startPlugin.
					int result = pluginManager.startPluginActivityForResult(activity, intent, requestCode);
					LogUtil.info(TAG, "start plugin result : " + result);
				}
			}
		}

	}

	/**
	 * Posted to the UI thread by onDownloadComplete; the activity is held weakly and may already
	 * be gone, in which case nothing launches.
	 */
	@Override
	public void run() {
		Activity activity = activityRef.get();
		if(activity != null){
			LogUtil.debug(TAG, "start plugin after download");
			launchPlugin(activity);
		}
	}

	/**
	 * Only builds the dialog; it is shown by showProgress once the check finds a newer version.
	 */
	private void showProgressDialog(Activity activity){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setMessage(activity.getString(R.string.net_res_loading));
		}
	}

	/**
	 * Reached from the background check through DelegatingListener, so show() is posted to the
	 * activity's UI thread.
	 */
	public void showProgress(){
		if(progressDialog != null && !progressDialog.isShowing()){
			Activity activity = activityRef.get();
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.show();
					}
				});
			}
		}
	}

	private void dismissProgress(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDownloadComplete(String url, File object) {
		dismissProgress();

		Activity activity = activityRef.get();
		if(activity != null){
			File dexFile = new File(activity.getDir("dex", Context.MODE_PRIVATE), apkName.replace(".apk", ".dex"));
			if(dexFile.exists()){
				dexFile.delete();
			}

			activity.runOnUiThread(this);
		}
	}

	@Override
	public void onDownloadFailed(String url, Exception e) {
		dismissProgress();
	}

	@Override
	public void onDownloadProgress(String url, int progress) {
		if(progressDialog != null){
			progressDialog.setProgress(progress);
		}
	}

	/**
	 * Returns early while the type has a map key, so the check runs once per type until
	 * clearLoaders empties the map. With no local APK the version is 0, and any record with a
	 * positive verCode triggers a download.
	 */
	public static void preparePlugin(final PluginType type){
		synchronized (LOCK){
			if(loaders.containsKey(type)){
				return;
			}else{
				loaders.put(type, new DelegatingListener());
			}
		}

        final String fileName = type.name() + ".apk";

        boolean readFromSdcard = SystemUtil.getBooleanPreference(LoochaApplication.getInstance(), "key_is_read_plugin_from_sdcard");
        String folder = null;
        if(readFromSdcard){
        	folder = LoochaCookie.pluginDir;
        }else{
        	folder = LoochaCookie.appFilesPath;
        }
        final String localApkPath = folder + File.separator + fileName;

        // Example: the PaWifi type checks host + "PaWifi.json".
        final String jsonUrl = LoochaCookie.getImServerHost() + type.name() + ".json";

		PackageInfo currentInfo = DLUtils.getPackageInfo(LoochaApplication.getInstance(), localApkPath);

		int versionCode = currentInfo != null ? currentInfo.versionCode : 0;
		final int fVersionCode = versionCode;

		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				checkUpdateAndDownload(type, jsonUrl, fVersionCode, null, localApkPath);
			}
		});
    }

	/**
	 * A null entry means the check already finished, and nothing is done.
	 */
	private static void checkUpdateAndDownload(PluginType type, String urlString, int currentVersion, String bakUrl, String localApkPath){
		DelegatingListener loader = loaders.get(type);
		if(loader != null){
			File localFile = new File(localApkPath);
			try {
				String jsonString = AppVersionChecker.downloadText(urlString);
				VersionBean versionBean = JsonUtil.getObject(jsonString ,VersionBean.class);
				LogUtil.debug(TAG,"chack update ===> current code:", currentVersion, " json:" + jsonString);

				// Downloads only when the record's verCode is strictly greater than the local one;
				// the old file is deleted first.
				if (versionBean != null && currentVersion < versionBean.verCode) {
					loader.showProgress();

					if (localFile.exists()) {
						localFile.delete();
					}

					// On a retry the APK URL is host + name + ".apk" instead of the apkname from
					// the JSON record.
					String downloadUrl = bakUrl != null ? bakUrl : LoochaCookie.getImServerHost() + versionBean.apkname;
					LogUtil.debug(TAG, "downloadUrl:" + downloadUrl);

					HttpClient2.download(downloadUrl, localApkPath, loader);

					if(localFile.exists()){
						sendUpdateBroadcast(type.name(), versionBean.verCode);
					}
				}
			}catch (Exception e){
				// unknown host: retry against the backup server
				if(e instanceof UnknownHostException){
					// An unknown host moves to the next update address and retries recursively
					// while the pool index is not 0. The returning call skips the completion block
					// below, which the innermost call runs instead.
					String host = ServerAddressPool.getInstance().nextUpdateAddress();
					if(ServerAddressPool.getInstance().updateAddressIndex != 0){
						checkUpdateAndDownload(type, host + type.name() + ".json", currentVersion, host + type.name() + ".apk", localApkPath);
						return;
					}
				}else{
					e.printStackTrace();
				}
			}

			// Runs whether or not a download happened or succeeded, so a waiting loader then
			// launches whatever APK is local. Setting the entry to null makes later
			// startPluginForResult calls launch directly.
			synchronized (LOCK){
				loader.onDownloadComplete(bakUrl, localFile);
				loaders.put(type, null);
			}
		}
	}

	/**
	 * Sends the plugin's type name under "plug_in" and its new version code under "plug_vcode".
	 */
	private static void sendUpdateBroadcast(String name, int code){
		Intent intent = new Intent(BroadcastActions.pluginCompleteAction);
		intent.putExtra("plug_in", name);
		intent.putExtra("plug_vcode", code);

		LoochaApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Forwards download callbacks to the current target, which setTarget can swap while a download
	 * is running; with no target set, the callbacks are dropped.
	 */
	static class DelegatingListener implements DownloadCallback {
		PluginLoader2 loader;

		public synchronized void setTarget(PluginLoader2 target) {
			loader = target;
		}

		public void showProgress(){
			if(loader != null){
				loader.showProgress();
			}
		}

		@Override
		public synchronized  void onDownloadComplete(String url, File object) {
			if(loader != null){
				loader.onDownloadComplete(url, object);
			}
		}

		@Override
		public synchronized void onDownloadFailed(String url, Exception e) {
			if(loader != null){
				loader.onDownloadFailed(url, e);
			}
		}

		@Override
		public synchronized void onDownloadProgress(String url, int progress) {
			if(loader != null){
				loader.onDownloadProgress(url, progress);
			}
		}
	}

	/**
	 * minVersion is the lowest APK versionCode that launchPlugin will start for the type.
	 */
	public enum PluginType{
		ACK_SDK(0, null),
		PaWifi(0, null),
		BestPay(0,null),
		XinLi(0,null),
		MediaLibrary(8, "init/ml"),
		SunflowerPlan(0, "init/sp");

		public final int minVersion;
		public final String initPath;

		private PluginType(int minVersion, String initPath){
			this.minVersion = minVersion;
			this.initPath = initPath;
		}

		/**
		 * Matches the exact constant name and is case-sensitive; returns null when no constant
		 * matches or the name is null.
		 */
		public static PluginType fromName(String otherName){
			for(PluginType item : PluginType.values()){
				if(TextUtils.equals(item.toString(), otherName)){
					return item;
				}
			}

			return null;
		}
	}
}
