/*
 * Keeps an authenticated network session alive from a background service. onCreate takes a Wi-Fi
 * lock and starts two worker threads. One thread sends a keep-alive through KeepUtils.DoKeep at a
 * stored interval, and the other checks for USB tethering every five minutes. The workers never
 * touch the UI; they post codes to m_Handler, where 303 and 505 show warnings and 404 starts an
 * asynchronous logout. Every logout outcome ends in serSameStep, which broadcasts Action_Termed
 * and stops the service, so onDestroy then interrupts both threads and releases the lock.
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

import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.PreferencesUtils;
import com.zalvilio.xjhui.MainUiActivity;
import com.zalvilio.xjhui.auth.AuthCore;
import com.zalvilio.xjhui.loginUtils.KeepUtils;
import com.zalvilio.xjhui.loginUtils.LoginOutUtils;
import com.example.portalgd_lib.R;
import com.usb.MainActivity;
import com.usb.USBtethering;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class TimeService extends Service {
	private Context m_Context = null;
	// Counts heartbeat rounds that still failed after their retries; a successful round resets it
	// to 0, and it is compared with the KEEP_RETRY setting.
	private int holdcounts = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Logger.write("HNSDKCDCLogs","TimeService onBind ");
		return null;
	}

	WifiManager.WifiLock wifiLock;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.write("HNSDKCDCLogs","TimeService onCreate ");
		this.m_Context = this;
		takeWifiLock(); // 锁屏下网络保持不断开
		// The heartbeat thread reads m_Context, so the context is set above before either thread
		// starts.
		startWork();
		UsbWork();
	}


	private Thread usbthead = null;

	private void UsbWork() {
		usbthead = new Thread() {
			// Stop flag set by the overridden interrupt(). The catch below swallows the
			// InterruptedException from sleep, so the loop ends only because this flag is checked.
			private boolean usbcancel;

			@Override
			public void interrupt() {
				usbcancel = true;
				super.interrupt();
			}

			@Override
			public void run() {
				while (!usbcancel) {
					try {
						Logger.write("HNSDKCDCLogs","TimeService UsbWork 检测usb 和 蓝牙");
						// The sleep comes first, so the first USB check runs five minutes after
						// the service is created.
						Thread.sleep(1000 * 60 * 5); // 五分钟
						checkUsbInService();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.write("HNSDKCDCLogs","TimeService UsbWork Exception");
						Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
						Logger.write("HNSDKCDCLogs",e.toString());

					}

				}

			}

		};
		usbthead.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.write("HNSDKCDCLogs","TimeService onDestroy");
		m_Context = null;
		releaseWifiLock();
		if (thead != null) {

			// The overridden interrupt() sets the thread's own cancel flag and wakes it from
			// sleep, so the loop exits at its next check.
			thead.interrupt();
			if (thead.isAlive() && !thead.isInterrupted()) {
				thead.interrupt();// 再次确认停止线程
			}
			thead = null;
		}

		if (usbthead != null) {

			usbthead.interrupt();
			if (usbthead.isAlive() && !usbthead.isInterrupted()) {
				usbthead.interrupt();// 再次确认停止线程
			}
			usbthead = null;
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.write("HNSDKCDCLogs", "TimeService onStart ");

	}

	private Thread thead = null;

	private void startWork() {
		Logger.write("HNSDKCDCLogs","TimeService startWork");
		thead = new Thread() {
			private boolean cancel;

			@Override
			public void interrupt() {
				cancel = true;
				super.interrupt();
			}

			@Override
			public void run() {
				while (!cancel) {
					try {
						// The interval is stored as a string of seconds: for "30" the thread
						// sleeps 30 * 1000 = 30000 ms before each keep-alive. With an empty value,
						// rounds run without any pause.
						String str = PreferencesUtils.getString(m_Context,
								Constant.INTERVAL, "");
						if (!"".equals(str) && str != null) {
							int interval = Integer.parseInt(str);
							Logger.write("HNSDKCDCLogs","interval : " + interval);
							Thread.sleep(interval * 1000);
						}
						// A result of 200 or 13 gets one immediate second attempt, whose result
						// replaces the first.
						int result = KeepUtils.DoKeep(m_Context);
						if (result == 200 || result == 13) {
							result = KeepUtils.DoKeep(m_Context);
						}
						Logger.write("HNSDKCDCLogs","TimeService result : " + result);
						// 已不在线时按被踢处理
						if (result ==123 && !AuthCore.isOnLine("TService", m_Context)) {
							result = 302;
						}
						if (result != 0) {
							if (result == 302) {
								Logger.write("HNSDKCDCLogs","302心跳被踢，不能上网");
								m_Handler.sendEmptyMessage(303);
								m_Handler.sendEmptyMessage(404);
								// A kick skips the failure counter: the toast and the logout are
								// queued in that order and the loop ends.
								break;
							}
							// retry up to three times
							if (result != 0) {
								// Up to three more attempts, 3 seconds apart, stopping at the
								// first result of 0.
								for (int i = 0; i < 3; i++) {
									Thread.sleep(3000);
									result = KeepUtils.DoKeep(m_Context);
									if (result == 0)
										break;
								}
							}
						}
						if (result == 0) {
							holdcounts = 0;
							Logger.write("HNSDKCDCLogs","TimeService 请求心跳成功");
						} else {
							// When KEEP_RETRY is empty the limit is 2: the first failed round
							// makes holdcounts 1, and the second makes it 2 and posts 404 to log
							// out.
							String retrystr = PreferencesUtils.getString(
									m_Context, Constant.KEEP_RETRY, "");
							Logger.write("HNSDKCDCLogs","TimeService retrystr111 : "
									+ retrystr);
							retrystr = "".equals(retrystr) ? "2" : retrystr;
							holdcounts++;
							Logger.write("HNSDKCDCLogs","TimeService holdcounts : "
									+ holdcounts);
							// Only the round whose count equals the limit posts 404; holdcounts
							// returns to 0 only after a successful round.
							if (holdcounts == Integer.parseInt(retrystr)) {
								Logger.write("HNSDKCDCLogs","全部都失败\t");
								m_Handler.sendEmptyMessage(404);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.write("HNSDKCDCLogs","TimeService  Exception");
						Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
						Logger.write("HNSDKCDCLogs",e.toString());

					}

				}
			}
		};
		thead.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		flags = START_STICKY;
		return super.onStartCommand(intent, flags, startId);

	}

	// Runs the logout call off the UI thread with the given state code (every caller here passes
	// 3). On the UI thread it then clears stored session data as the result requires and stops the
	// service.
	private void loginoutAction(final int logoutstate) {
		final AsyncTask<Object, Object, Object> loginouttask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				// UI线程 任务开始之前调用,一般需要在此方法中做一些准备工作
				super.onPreExecute();

			}

			protected Object doInBackground(Object... params) {
				// 异步线程 主要用于后台执行具体的耗时任务
				String tic = PreferencesUtils.getString(m_Context,
						Constant.TICKET, "");
				Logger.write("HNSDKCDCLogs","TimeService  loginoutAction");
				int resultCode = LoginOutUtils.DoLoginOut(logoutstate, tic,
						m_Context);
				// As with the heartbeat, 200 or 13 triggers one immediate second call, and its
				// result is the one used.
				if (resultCode == 200 || resultCode == 13) {
					resultCode = LoginOutUtils.DoLoginOut(logoutstate, tic,
							m_Context);
				}
				return resultCode;

			}

			@Override
			protected void onPostExecute(Object result) {
				// UI线程 后台任务被执行后,该方法接收后台任务返回的结果
				super.onPostExecute(result);
				int resultCode = Integer.parseInt(result.toString());
				Logger.write("HNSDKCDCLogs","TimeService loginoutAction resultcode : "
						+ resultCode);
				// Code 14 removes the stored login data through LoginOutUtils. Any other non-zero
				// code instead resets SID to "0" and preTimeMillis to 0. All three branches end in
				// serSameStep.
				if (resultCode == 0) {
					serSameStep();
					return;
				} else if (resultCode == 14) {
					LoginOutUtils.logoutRemoveSPdata(m_Context);
					serSameStep();
				} else {
					PreferencesUtils.putString(m_Context, "SID", "0");
					PreferencesUtils.putLong(m_Context, "preTimeMillis",
							0);
					serSameStep();
				}
			}

		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			loginouttask.executeOnExecutor(MainUiActivity.executorService);
		} else {
			loginouttask.execute();
		}
	}

	// Called from every logout branch; stopSelf leads to onDestroy, which stops both worker
	// threads and releases the Wi-Fi lock.
	protected void serSameStep() {
		Intent in = new Intent(Constant.Action_Termed);
		sendBroadcast(in);
		// stop timeservice
		stopSelf();
	}

	private void takeWifiLock() {
		Logger.write("HNSDKCDCLogs","takeWifiLock");
		if (wifiLock == null) {
			WifiManager manager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock("SwiFTP");
			// Not reference-counted, so the single release in releaseWifiLock frees it however
			// many times acquire ran.
			wifiLock.setReferenceCounted(false);
		}
		wifiLock.acquire();

	}

	private void releaseWifiLock() {
		Logger.write("HNSDKCDCLogs","releaseWifiLock");
		if (wifiLock != null) {

			wifiLock.release();
			wifiLock = null;

		}
	}

	// Created while the service is constructed, so it handles messages on the main thread's looper
	// even though the workers post from their own threads.
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 404)// 终止任务
			{
				loginoutAction(3);
			}
			// m_Context is nulled in onDestroy, so a 303 handled after that shows no toast.
			if (msg.what == 303 && m_Context != null) {
				Toast.makeText(m_Context,
						"网络已断开，可能原因：网络状态异常或帐号已在别处登录，请稍后再试（20010009）",
						Toast.LENGTH_SHORT).show();
			}
			// Posted only by checkUsbInService, always just before 404, so the notice and toast
			// appear before the logout starts.
			if (msg.what == 505) {// USB或蓝牙网络共享冲突提示
				showNotice(
						m_Context,
						"检测到USB或蓝牙网络共享冲突,请关闭对应的网络共享后重新登录.");

				Toast.makeText(m_Context,
						"检测到USB或蓝牙网络共享冲突,请关闭对应的网络共享后重新登录.", Toast.LENGTH_SHORT)
						.show();
			}

			super.handleMessage(msg);
		}
	};

	/** usb 使用过程中检测 */
	protected void checkUsbInService() {
		try {
			boolean usbconnted = USBtethering.isUSBConnected(m_Context);
			if (usbconnted) {
				m_Handler.sendEmptyMessage(505);
				m_Handler.sendEmptyMessage(404);// 进入下线
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs","checkUsbInService  Exception");
			Logger.write("HNSDKCDCLogs",Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs",e.toString());

		}
	}

	// Posts a status-bar notice titled with the app name that opens MainActivity, using
	// Constant.NoticeID_Icon as the notice id.
	private void showNotice(Context context, String message) {
		String title = getString(R.string.app_name);

		Shows.showNotice(context, MainActivity.class, R.drawable.ic_launcher,
				title, message, Constant.NoticeID_Icon);
	}

}
