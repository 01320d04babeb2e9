/*
 * Keeps a portal login alive by running a heartbeat loop on a background thread. onCreate takes a
 * Wi-Fi lock and starts the thread; each cycle waits the stored interval, calls GDKeepUtils.DoKeep
 * and counts failed cycles. Being kicked (302) or reaching the stored retry limit posts message
 * codes to a main-thread Handler, which runs loginoutAction; that logs out through GDLoginOutUtils
 * off the main thread, broadcasts Action_Termed and stops the service. onDestroy then cancels the
 * thread and releases the lock.
 */
package com.zalvilio.jscportal;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.loginUtils.GDKeepUtils;
import com.zalvilio.xjhui.loginUtils.GDLoginOutUtils;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class GDTimeService extends Service {
	// Set in onCreate and nulled in onDestroy; the worker thread, the Handler and the logout task
	// all read it.
	private Context m_Context = null;
	// Consecutive heartbeat cycles that ended non-zero; reset to 0 on any success.
	private int holdcounts = 0;
	
	// Created while the service is constructed, so handleMessage runs on the main thread, where
	// the toast can be shown and the AsyncTask started.
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The null check skips the toast once the service has been destroyed.
			if (msg.what == 303 && m_Context != null) {
				Toast.makeText(m_Context, "网络已断开，可能原因：网络状态异常或帐号已在别处登录，请稍后再试（20010009）", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 404) {
				loginoutAction(3);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Logger.write(GDConstant.Tags, "TimeService onBind ");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_Context = this;
		Logger.write(GDConstant.Tags, "TimeService onCreate ");
		takeWifiLock();
		startWork();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		m_Context = null;
		releaseWifiLock();
		Logger.write(GDConstant.Tags, "TimeService onDestroy");
		if (thead != null) {
			thead.interrupt();
			if (thead.isAlive()) {
				if (!thead.isInterrupted()) {
					thead.interrupt();
				}
			}

			thead = null;
		}
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.write(GDConstant.Tags, "TimeService onStart ");
	}
	private Thread thead = null;
	
	private void startWork() {
		Logger.write(GDConstant.Tags, "TimeService startWork");
		thead = new Thread(){
			private boolean cancel;
			// Sets the loop flag before interrupting, so a sleep woken by the interrupt ends in
			// the catch block and the while condition then exits.
			@Override
			public void interrupt() {
				cancel = true;
				super.interrupt();
			}
			@Override
			public void run() {
				while(!cancel){
					try {
						// Seconds between heartbeats; "30" sleeps 30000 ms, while an empty value
						// skips the wait entirely.
						String intervalstr = GDPreferencesUtils.getString(m_Context, GDConstant.INTERVAL,"");
						if (!"".equals(intervalstr) && intervalstr != null) {
							int interval = Integer.parseInt(intervalstr);
							Logger.write(GDConstant.Tags, "interval : " + interval);
							Thread.sleep(interval*1000);
						}
						// Codes 200 and 13 (expired key and invalid algorithm ID in
						// GDMyTools.getErrorDesc) get one immediate second attempt.
						int result = GDKeepUtils.DoKeep(m_Context);
						if (result ==200 || result ==13 ) {
							result = GDKeepUtils.DoKeep(m_Context);
						}
						Logger.write(GDConstant.Tags, "TimeService result : " + result);
						if (result == 302) { //直接提示已经踢了
							Logger.write(GDConstant.Tags, "302心跳被踢，不能上网");
							m_Handler.sendEmptyMessage(303);
							m_Handler.sendEmptyMessage(404);
							break;
						}
						// Any other non-zero code gets up to three more tries 3 s apart, stopping
						// at the first 0.
						if (result != 0) {
							for(int i=0;i<3;i++){
								Thread.sleep(3000);
								result = GDKeepUtils.DoKeep(m_Context);
								if (result == 0) {
									break;
								}
							}
						}
						if (result == 0) {
							holdcounts = 0;
							Logger.write(GDConstant.Tags, "TimeService 请求心跳成功");
						}else {
							String retrystr = GDPreferencesUtils.getString(m_Context, GDConstant.KEEP_RETRY,"");
							Logger.write(GDConstant.Tags, "TimeService retrystr111 : " + retrystr);
							holdcounts ++;
							Logger.write(GDConstant.Tags, "TimeService holdcounts : " + holdcounts);
							// KEEP_RETRY must hold an integer string, or the parse throws into the
							// catch; the logout fires when the count first equals the limit, e.g.
							// limit 3 on the third failed cycle in a row.
							if (holdcounts == Integer.parseInt(retrystr)) {
								Logger.write(GDConstant.Tags, "全部都失败	");
								m_Handler.sendEmptyMessage(404);
							}
						}
					
					}catch(Exception e){
						e.printStackTrace();
						Logger.write(GDConstant.Tags, "TimeService  Exception");
						Logger.write(GDConstant.Tags,
								Logger.getStackElement(e));
						Logger.write(GDConstant.Tags, e.toString());
					}
				}
			}
		};
		thead.start();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, 1, startId);
	}
	
	private void loginoutAction(final int type) {
		AsyncTask<Object, Object, Object> getkeepInfosTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				String ticket = GDPreferencesUtils.getString(m_Context, GDConstant.TICKET,"");
				int result = GDLoginOutUtils.DoLoginOut(type,ticket, m_Context);
				// Same single retry on 200 or 13 as the heartbeat loop.
				if (result == 200 || result == 13) {
					result = GDLoginOutUtils.DoLoginOut(type,ticket,m_Context);
				}
				return result;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				int resultcode = Integer.parseInt(result.toString());
				Logger.write(GDConstant.Tags, "TimeService loginoutAction resultcode : " + resultcode);
				// Every branch ends in serSameStep; 14 also clears stored login data, and other
				// codes reset the SID and preTimeMillis preferences.
				if (resultcode == 0) {
					serSameStep();
				} else if (resultcode == 14) {
					GDLoginOutUtils.logoutRemoveSPdata(m_Context);
					serSameStep();
				} else {
					GDPreferencesUtils.putString(m_Context,"SID", "0");
					GDPreferencesUtils.putLong(m_Context,"preTimeMillis", 0L);
					serSameStep();
				}
			}
			
		};
		// On API 9 and above the task runs on the executor shared with GDMainUiActivity rather
		// than the default one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			getkeepInfosTask.executeOnExecutor(GDMainUiActivity.executorService);
		} else {
			getkeepInfosTask.execute();
		}
	}
	
	protected void serSameStep() {
		sendBroadcast(new Intent(GDConstant.Action_Termed));// 停止心跳
		// stopSelf leads to onDestroy, which cancels the heartbeat thread and releases the Wi-Fi
		// lock.
		this.stopSelf();
	}

	WifiManager.WifiLock wifiLock;

	/**
	 * 为了保持服务在手机keep里面也能正常运行需要保持手机wifi上网，这个锁是用来保持wifi开启直到
	 * releaseWifiLock被调用
	 */
	private void takeWifiLock() {
		Logger.write(GDConstant.Tags, "takeWifiLock");
		if (wifiLock == null) {
			WifiManager manager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock("SwiFTP");
			// Not reference counted, so one release frees the lock however many times acquire ran.
			wifiLock.setReferenceCounted(false);
		}
		wifiLock.acquire();
	}
	/**
	 * 释放WIFI锁
	 */
	private void releaseWifiLock() {
		Logger.write(GDConstant.Tags, "releaseWifiLock");
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	}


}
