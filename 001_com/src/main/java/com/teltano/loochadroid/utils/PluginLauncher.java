/*
 * Downloads, updates and launches plugin APKs through the DL plugin manager. Constructing a
 * launcher calls preload, which registers a ProxyListener for the plugin type in the shared
 * loaderMap and runs checkForUpdate on the thread pool. That check compares the installed APK's
 * versionCode with a version JSON from the server and, when the server is newer, downloads the APK
 * through the proxy. A launch made while the check is pending becomes the proxy's delegate and
 * starts the plugin when the check reports completion; otherwise it starts the plugin at once.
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
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.model.VersionBean;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * 实现插件的动态下载
 * 如果首次运行插件，则启动下载，成功后再下次进入前启动，如果插件版本更新的话，当前这次会更新下载，在下次启动的时候生效
 */
public class PluginLauncher implements DownloadListener2, Runnable {

	private static final String TAG = PluginLauncher.class.getSimpleName();
	
	/**
	 * 以下是需要通过插件实现的服务
	 *
	 */
	public enum PluginType{
		ACK_SDK(0, null),
		PaWifi(0, null),
		BestPay(0, null),
		XinLi(0, null);
		/**
		 * Minimum versionCode an installed APK must have before startPlugin opens it; every
		 * constant here uses 0.
		 */
		public final int priority;
		/**
		 * When non-null, preload skips the update check for this type; every constant here passes
		 * null.
		 */
		public final String label;
		PluginType(int priority, String label){
			this.priority = priority;
			this.label = label;
		}
		/**
		 * Case-sensitive match against the constant name, e.g. "PaWifi" gives PaWifi while
		 * "pawifi" or null gives null.
		 */
		public static PluginType fromString(String str) {
			for (PluginType s : PluginType.values()) {
				if (TextUtils.equals(s.toString(), str)) {
					return s;
				}
			}
			return null;
		}
	}
	/**
	 * Guards loaderMap between preload, launch and the background update check.
	 */
	private static Object LOCK = new Object();
	/**
	 * Per-type update state shared by all launchers: no key means no check has started, a
	 * ProxyListener means a check is running, and a key mapped to null means the check has
	 * finished.
	 */
	private static HashMap<PluginType, ProxyListener> loaderMap = new HashMap<PluginLauncher.PluginType, PluginLauncher.ProxyListener>();
	private ProgressDialog progressDialog;
	private String apkName, apkPath;
	private PluginType type;
	/**
	 * Weak so a pending download does not hold the Activity; run and showProgress do nothing once
	 * it is collected.
	 */
	private WeakReference<Activity> activityRef;
	private Bundle extras;
	/**
	 * 最后一次启动插件的时间
	 */
	private long lastLaunchTime;
	private int requestCode;

	private boolean readFromSdcard = false;
	/**
	 * Runs preload first, then builds the same APK location preload uses outside debug builds:
	 * pluginDir when the sdcard flag is set, the app files path otherwise, with the type name plus
	 * .apk appended.
	 */
	public PluginLauncher(PluginType p) {
		preload(p);
		
		type = p;
		apkName = p.toString();
		apkName+=".apk";
		readFromSdcard = ApplicationUtil.getLoochaBoolean(
				LoochaApplication.getInstance(),
				"key_is_read_plugin_from_sdcard");
		if (readFromSdcard) {
			apkPath = new StringBuilder(LoochaCookie.pluginDir)
					.append(File.separator).append(apkName).toString();
		} else {
			apkPath = new StringBuilder(LoochaCookie.appFilesPath)
					.append(File.separator).append(apkName).toString();
		}
	}

	/**
	 * Passes -1 as the request code to startPluginActivityForResult.
	 */
	public void launch(Activity context, Bundle extras) {
		launch(context, extras, -1);
	}
	public void launch(Activity context, Bundle extras, int requestCode) {
		this.activityRef = new WeakReference<Activity>(context);
		this.extras = extras;
		this.requestCode = requestCode;
		synchronized (LOCK) {
			// A non-null proxy means the update check is still running, so this launcher becomes
			// its delegate and the plugin starts from onDownloadComplete instead.
			ProxyListener pl = loaderMap.get(type);
			if (pl != null) {
				pl.setDelegate(this);
				// The dialog is only created here; it is shown once checkForUpdate finds a newer
				// version.
				createProgressDialog(context);
				return;
			}
		}
		startPlugin(context);
	}
	private void startPlugin(Activity context) {
		final long now = System.currentTimeMillis();
		// Ignore launches that come within 800 ms of the previous one.
		if(lastLaunchTime!=0 && now - lastLaunchTime < 800){
			// Refreshing the timestamp on an ignored call means calls every 500 ms keep being
			// ignored: at T, T+500 and T+1000 only the first passes.
			lastLaunchTime = now;
			return;
		}
		lastLaunchTime = now;
		// When no package info is returned for the APK path, nothing launches.
		PackageInfo packageInfo = DLUtils.getPackageInfo(context, apkPath);
		if (packageInfo == null) return;
		String packageName = packageInfo.packageName;
		if(packageInfo.versionCode < type.priority)
			return;
		if(packageInfo.activities == null || packageInfo.activities.length <= 0)
			return;
		// The first activity declared in the plugin's manifest is taken as its entry point.
		String className = packageInfo.activities[0].name;
		if (TextUtils.isEmpty(packageName)
				|| TextUtils.isEmpty(className))
			return;
		DLPluginManager dlPluginManager = DLPluginManager.getInstance(context);
		// Loads the APK from apkPath before starting the activity by package and class name with
		// the stored extras and request code.
		dlPluginManager.loadApk(apkPath, true);
		DLIntent intent = new DLIntent(packageName, className);
		if (extras != null)
			intent.putExtras(extras);
		dlPluginManager.startPluginActivityForResult(context, intent, requestCode);
	}
	/**
	 * Posted to the UI thread by onDownloadComplete so the plugin starts once the update check
	 * ends.
	 */
	@Override
	public void run() {
		final Activity context = activityRef.get();
		if(context != null)
			startPlugin(context);
	}
	private void createProgressDialog(Activity context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setMessage(context.getString(R.string.net_res_loading));
		}
	}
	/**
	 * Shows the dialog on the UI thread because it is reached from the background update check;
	 * exceptions from show are swallowed.
	 */
	public void showProgress() {
		if(progressDialog != null && !progressDialog.isShowing()){
			final Activity activity = activityRef.get();
			if (activity != null) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							progressDialog.show();
						}catch (Exception e) {
						}
					}
				});
			}
		}
	}
	private void dismissProgress() {
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void onDownloadComplete(String result, File file) {
		dismissProgress();
		// delete the cached dex because the plugin must be reloaded.
		final Activity context = activityRef.get();
		if(context != null){
			// The dex name mirrors the APK name, e.g. XinLi.apk maps to XinLi.dex in the app's
			// private dex directory.
			File dexFile = new File(context.getDir("dex", Context.MODE_PRIVATE), apkName.replace(".apk", ".dex"));
			if(dexFile.exists())
				dexFile.delete();
			// Starts the plugin through run on the UI thread; if the Activity has been collected
			// nothing starts.
			context.runOnUiThread(this);
		}
	}
	
	@Override
	public void onDownloadFailed(String url, Exception e) {
		dismissProgress();
	}
	@Override
	public void onDownloadProgress(String url, int progress) {
		if(progressDialog != null)
			progressDialog.setProgress(progress);
	}

	/**
	 * Drops every type's state, so the next preload for each type checks for updates again.
	 */
	public static void clearCache(){
		loaderMap.clear();
	}
	/**
	 * Registers at most one check per type: the key is added under LOCK before the background work
	 * starts, so a second constructor for the same type does not start another check. Skipped in
	 * debug builds and for types with a label.
	 */
	public static void preload(PluginType pt){
		if(LoochaApplication.IS_DEBUG)
			return;
		if (pt.label != null) {
			return;
		}
		synchronized (LOCK) {
			if (loaderMap.containsKey(pt)) {
				return;
			}
			loaderMap.put(pt, new ProxyListener());
		}
		final PluginType type = pt;
		final String apkName = type.toString()+".apk";
		boolean readFromSdcard = ApplicationUtil.getLoochaBoolean(LoochaApplication.getInstance(), "key_is_read_plugin_from_sdcard");
		final String apkPath = new StringBuilder(LoochaApplication.IS_DEBUG || readFromSdcard?LoochaCookie.pluginDir:LoochaCookie.appFilesPath).append(File.separator).append(apkName).toString();
		// For BestPay, e.g., the version JSON URL is the IM server host followed by BestPay.json.
		final String jsonUrl = new StringBuilder(LoochaCookie.getImServerHost()).append(type.toString()).append(".json").toString();
		PackageInfo packageInfo = DLUtils.getPackageInfo(LoochaApplication.getInstance(), apkPath);
		// An absent APK counts as version 0, so any server version above 0 triggers a download.
		final int versionCode = packageInfo != null ? packageInfo.versionCode : 0;
		ThreadPool.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				checkForUpdate(type, jsonUrl, versionCode, null, apkPath);
			}
		});
	}
	/**
	 * Runs on a pool thread. With url null the APK comes from the IM server host plus the apkname
	 * from the JSON; retries pass an explicit url on the next server. Each path past the proxy
	 * lookup ends by marking the type finished and notifying the proxy, in this call or in the
	 * recursive one.
	 */
	private static void checkForUpdate(PluginType type, String jsonUrl, int versionCode, String url, String apkPath){
		ProxyListener pl = loaderMap.get(type);
		if(pl == null) return;
		File file = new File(apkPath);
		try {
			String str = AppUpdateChecker.fetchText(jsonUrl);
			VersionBean version = JsonUtil.getObject(str, VersionBean.class);
			// A null VersionBean or a server version no higher than the installed one skips the
			// download.
			if(version != null && versionCode < version.verCode){
				pl.showProgress();
				if(file.exists())
					file.delete();
				HttpClient2.download(url != null ? url : LoochaCookie.getImServerHost()
						+ version.apkname, apkPath, pl);
				// The broadcast is only sent if the APK file exists once download returns.
				if(file.exists()){
					broadcastUpdate(type.toString(), version.verCode);
				}
			}
		} catch (Exception e) {
			// On an unknown host the next update server is tried recursively; once the address
			// pool index wraps back to 0 the retries stop and the check falls through to
			// completion.
			if(e instanceof UnknownHostException){
				String updateAddress = ServerAddressPool.getInstance().nextUpdateAddress();
				if(ServerAddressPool.getInstance().updateAddressIndex != 0) {
					checkForUpdate(type, updateAddress+type.toString()+".json", versionCode, updateAddress+type.toString()+".apk", apkPath);
					return;
				}
			}else{
				e.printStackTrace();
			}
		}
		synchronized (LOCK) {
			// 保留键但清空监听对象, 之后的启动直接打开插件.
			loaderMap.put(type, null);
		}
		// Notifies the delegate even after a failed or skipped download, so a waiting launch still
		// tries whatever APK is on disk.
		pl.onDownloadComplete(url, file);
	}
	/**
	 * Sends the plugin name and its new versionCode to receivers of pluginCompleteAction.
	 */
	private static void broadcastUpdate(String apkName, int newVersionCode){
		Intent intent = new Intent(BroadcastActions.pluginCompleteAction);
		intent.putExtra("plug_in", apkName);
		intent.putExtra("plug_vcode", newVersionCode);
		LoochaApplication.getInstance().sendBroadcast(intent);
	}
	
	/**
	 * Acts as the download listener before any launcher exists and forwards callbacks to the
	 * launcher that called launch most recently; with no delegate, callbacks are dropped.
	 */
	static class ProxyListener implements DownloadListener2{
		PluginLauncher delegate;
		public synchronized void setDelegate(PluginLauncher dl){
			this.delegate = dl;
		}
		public void showProgress(){
			if(delegate != null) delegate.showProgress();
		}
		@Override
		public synchronized void onDownloadComplete(String result, File file) {
			if(delegate != null){
				delegate.onDownloadComplete(result, file);
			}

		}
		@Override
		public synchronized void onDownloadFailed(String url, Exception e) {
			if(delegate != null){
				delegate.onDownloadFailed(url, e);
			}
		}
		@Override
		public synchronized void onDownloadProgress(String result, int length) {
			if(delegate != null){
				delegate.onDownloadProgress(result, length);
			}
		}
	}
}
