/*
 * Drives the main status screen of the client. From the network type, a stored SID flag and the
 * saved Wi‑Fi SSID, it picks one of three views: the no-network prompt, the logged-out panel, or
 * the online panel with a live session timer. Login, logout and keep-alive requests run as
 * AsyncTasks on one shared thread pool and return integer codes; the code treats 0 as success and
 * repeats a request once on 200 or 13. Results reach the UI through onPostExecute or through
 * Handlers, which show alerts, tick the timer and upload logs. State is shared through preferences
 * (SID, preTimeMillis, UID, schoolid, SSID, ticket) and through static fields, so the static
 * methods need onCreate to have set mContext first.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zalvilio.crypto.Crypto;
import com.zalvilio.http.GDHttp;
import com.zalvilio.jscportal.GDTimeService;
import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDMyTools;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.util.GDHttpAsyncTask;
import com.zalvilio.utils.Logger;
import com.zalvilio.xjhui.loginUtils.GDDefaultUtils;
import com.zalvilio.xjhui.loginUtils.GDKeepUtils;
import com.zalvilio.xjhui.loginUtils.GDLoginOutUtils;
import com.zalvilio.xjhui.loginUtils.GDLoginParams;
import com.zalvilio.xjhui.loginUtils.GDLoginUtils;
import com.zalvilio.xjhui.loginUtils.GDWifiDefaultUtils;
import com.zalvilio.xjhui.noactivity.Fragment.GDMeFragment;
import com.zalvilio.xjhui.noactivity.Fragment.GDToolFragment;
import com.zalvilio.xjhui.noactivity.GDAuthCode;
import com.zalvilio.xjhui.noactivity.GDAuthCore;
import com.corp21cn.ads.listener.AdViewListener;
import com.corp21cn.ads.manage.AdManager;
import com.corp21cn.ads.view.AdSize;
import com.corp21cn.ads.view.AdView;
import com.example.portalgd_gd_lib.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the main view pair zhu_login_visible_ll/zhu_visible_ll and every task that
 * changes which one is shown; it handles its own clicks through onClick.
 */
@SuppressLint("NewApi")
public class GDMainUiActivity extends Activity implements View.OnClickListener {

	/**
	 * Every AsyncTask in this class goes through this fixed pool of 15 threads when the API level
	 * allows executeOnExecutor, so up to 15 tasks can run at once instead of being serialized.
	 */
	public static final ExecutorService executorService = Executors.newFixedThreadPool(15); // 设置线程池大小为15
	/**
	 * Second name for the same pool object, not a separate pool.
	 */
	public static final ExecutorService gExecutorService = executorService;

	/**
	 * Set in onCreate and read by the static helpers (comparessid, bindService, unBindService,
	 * ServiceAlert); those helpers need an Activity to have been created first.
	 */
	public static Context mContext = null;//调portaldestroy 时用的

	public static boolean moneyisopen = false;
	public static boolean registerisopen = false;

	final String TAG = "MainUiActivity";

	/**
	 * Both receivers are created and registered in onCreate and unregistered in onDestroy, so
	 * their lifetimes match the Activity.
	 */
	private StateReceiver m_Receiver = null;
	private ServiceReceiver s_Receiver = null;
	
	private Button zhu_login_tv;// 登录页面的登录按钮
	private Button zhu_nowifi_bt;// 登录页面的检查网络按钮
	private LinearLayout zhu_networkcheck_ll;// 主界面的 免费注册 按钮
	private LinearLayout zhu_onlinemoney_ll;// 主界面的 在线充值 按钮
	private LinearLayout zhu_login_visible_ll;// 登录页面的最外层
	private TextView zhu_nowifi_tv;
	private TextView zhu_num_tv;
	private TextView zhu_times_tv;
	private Button zhu_loginout_bt;// 主界面的 下线按钮
	private LinearLayout zhu_visible_ll;//登录状态的最外层

	private TextView sdk_tool_tv;
	private TextView sdk_me_tv;
	private TextView sdk_guide_tv;
	private ImageView sdk_back_iv;

	/**
	 * Filled by parseJSON4 from the announcement response; until then it is null, and onClick
	 * passes it as the string "null" because of the + "" concatenation.
	 */
	private String moreurl = null;

	private TextSwitcher mTextSwitcher;
	/**
	 * Index of the next announcement to show. It is kept across autoScroll restarts and is wrapped
	 * back to 0 whenever it reaches the list size.
	 */
	private int count = 0;
	private ProgressDialog progressDialog;

	/**
	 * m_CounterTask and m_CounterTimer drive the one-second session clock. preTimestamp is the
	 * login instant the clock counts from, and preTimeMillis mirrors the value persisted under
	 * "preTimeMillis".
	 */
	private TimerTask m_CounterTask = null;
	private static Timer m_CounterTimer = null;
	private Timer m_ScrollTimer = null;
	private static long preTimeMillis = 0;
	private static Timestamp preTimestamp = null;



	/**
	 * Passed unchanged to GDMyTools.recharge when m_Handler receives message 300.
	 */
	private boolean challengeSuccess = false;
	/**
	 * Set to the account name after a successful login in tologin and sent with
	 * GDAuthCore.uploadLog when Handler_NetworkChanged arrives.
	 */
	String Account = "";

	/**
	 * Assigned in getSpdata before tologin runs; tologin writes the SID flag through this object,
	 * so tologin must not be reached without getSpdata.
	 */
	SharedPreferences m_SP;

	private final String APP_KEY = "YOUR_APP_KEY";

	private final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Ad space id used by initView; changenews overwrites it (for example "585" or "587") before
	 * rebuilding the ad view.
	 */
	private String ADSPACE_ID = "";// 不定，看管理设置的id；

	AdView adView;//广告
	RelativeLayout layoutnews;

	/**
	 * Extra data handed to the ad view. For schoolid "42" and UID "abc", initView/changenews
	 * rebuild it as "tabSource=8&schoolId=42&broadAcc=abc".
	 */
	String customData = "tabSource=8&schoolId=&broadAcc=";// 子标识参数，可不传递
	/**
	 * Holds the last checksum built by queryannouncement.
	 */
	static String authenticator = null;

	AdManager manager;

	/**
	 * Non-null while a campus-network check is running; updateStatus uses it to avoid starting a
	 * second check, and the task clears it when it finishes or is cancelled.
	 */
	private AsyncTask<Object, Object, Object> check_Task = null;

	/**
	 * Order matters: views must be looked up before the ad setup, the click wiring and doinOncreat
	 * touch them, and gettime must fill preTimestamp before doinOncreat can start the clock.
	 * Receivers are registered before checkOnLine so that network and termination broadcasts
	 * during the first check are not missed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_network);
		mContext = GDMainUiActivity.this;
		findviewbyid();//查找id
		initnews();//初始化公告
		setonclick();//设置点击
		
		gettime();//设置时间 取时间戳

		doinOncreat();
		
		registerWifiReceiver();// 注册wifi广播
		
		registerServiceTermReceiver();//注册  因后台原因下线的广播
		
		checkOnLine();// 判断离线多久并离线重新登陆 预设配置登录
		
	}

	/**
	 * Returning to the foreground hides the status notice, reloads the login time from
	 * preferences, refreshes announcements and re-renders the status.
	 */
	@Override
	protected void onResume() {// 从后台切到这里
		super.onResume();

		Shows.hideNotice(this, GDConstant.NoticeID_Icon);

		// Clearing preTimestamp forces gettime to rebuild it from the persisted preTimeMillis
		// instead of reusing an older in-memory value.
		preTimestamp = null;

		gettime();

		getAdver();
		updateStatus();

	}

	/**
	 * The clock timer is cancelled here so it does not tick while the screen is hidden; onResume →
	 * updateStatus → domanyThing creates a new one if the user is still online.
	 */
	@Override
	protected void onPause() {
		if (m_CounterTimer != null) {// 立即终止计时
			m_CounterTimer.cancel();
			m_CounterTimer = null;
		}
		super.onPause();
	}

	/**
	 * Tears down everything onCreate and the tasks set up: both receivers, the progress dialog,
	 * the ad manager, the announcement timer and any helper threads.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(m_Receiver);// 销毁接收器
		unregisterReceiver(s_Receiver);// 销毁接收器
		hideLoading();
		manager.close();
		if (m_ScrollTimer != null) {
			m_ScrollTimer.cancel();
			m_ScrollTimer = null;
		}

		if (thead != null) {
			thead.interrupt();
			if (thead.isAlive() && !thead.isInterrupted()) {
				thead.interrupt();
			}
			thead = null;
		}
		if (rethead != null) {
			rethead.interrupt();
			if (rethead.isAlive() && !rethead.isInterrupted()) {
				rethead.interrupt();
			}
			rethead = null;
		}
	}

	/**
	 * Returns true only when the current SSID and the SSID saved under GDConstant.WIFISSID are
	 * both non-empty and equal. With no connection info, both stay "" and the result is false, so
	 * an unknown network never counts as the logged-in one.
	 */
	public static boolean comparessid() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = wifiManager.getConnectionInfo();
		String wifiname = "";
		String oldwifiname = "";
		if (wifi != null) {
			wifiname = wifi.getSSID();
			oldwifiname = GDPreferencesUtils.getString(mContext,
					GDConstant.WIFISSID, "");
		}

		if (!"".equals(oldwifiname) &&
			!"".equals(wifiname) &&
			wifiname.equals(oldwifiname)) {
			return true;
		}

		return false;
	}

	private void alert(String msg) {
		Shows.alert(mContext, "天翼校园客户端", msg);
	}

	private static void ServiceAlert(String msg) {
		Shows.alert(mContext, "天翼校园客户端", msg);
	}

	protected void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The dialog is built once and reused; it cannot be dismissed by touching outside, so only
	 * hideLoading closes it.
	 */
	protected void loading() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("通讯中，请稍后.");
		}
		progressDialog.show();
	}

	/**
	 * Runs DefaultConfigInBackground off the main thread; the result is ignored, so this only
	 * refreshes configuration when the device is not online.
	 */
	private void DefaultConfig() {
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return DefaultConfigInBackground();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
	}

	/**
	 * Fetches the useful-URL configuration only when GDAuthCore.isOnLine reports false for this
	 * context. The fixed 404 return value carries no information.
	 */
	private int DefaultConfigInBackground() {
		boolean isRight = GDAuthCore.isOnLine("MUAdc", this);
		if (!isRight) {//不是在线状态
			GDLoginParams.getUseFulurl(GDMainUiActivity.this);
		}
		return 404;
	}

	/**
	 * Keep-alive path used when the stored term flag is set. A background result of 0 restarts the
	 * time service and resets the clock; any other result triggers a logout with reason 5, but
	 * only if an SSID was saved.
	 */
	private void doConnectOrLoginOut() {
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return doConnectOrLoginOutInBackground();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A 0 result means the keep-alive succeeded on the same Wi‑Fi. The service is
				// stopped and started so it begins fresh, and the clock is reset so updatepage →
				// gettime reloads the persisted start time.
				if (Integer.parseInt(result.toString()) == 0) {
					unBindService();
					bindService();
					
					if (m_CounterTimer != null) {// 立即终止计时
						m_CounterTimer.cancel();
						m_CounterTimer = null;
					}
					preTimestamp = null;

					updatepage();

				} else {
					// When no SSID was ever saved, there is no earlier session to log out of, so
					// only a log line is written.
					String oldwifiname = GDPreferencesUtils.getString(
							mContext, GDConstant.WIFISSID, "");
					
					if("".equals(oldwifiname)){
						Logger.write("GDSDKCDCLogs", "987哒");
					}else{
						loginoutAction(5);
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
	}

	/**
	 * Runs only on Wi‑Fi: with the term flag set it tries to keep the existing session alive;
	 * otherwise it just refreshes configuration.
	 */
	private void checkOnLine() {
		
		boolean iswifi = GDCheckNetActivity.isWIFIConnect(this);
		
		if (iswifi) {
			boolean iszdlj = GDLoginOutUtils.isDoTerm(this);

			if (iszdlj) {
				doConnectOrLoginOut();
			} else {
				DefaultConfig();
			}
		}

	}

	/**
	 * Returns 0 only when three things hold: the device is on the same SSID that was saved,
	 * GDLoginUtils.isloginSuccess is true, and GDKeepUtils.DoKeep finally returns 0. Every other
	 * path returns 404, which the caller treats as failure.
	 */
	private int doConnectOrLoginOutInBackground() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = wifiManager.getConnectionInfo();
		String wifiname = "";
		String oldwifiname = "";
		if (wifi != null) {
			wifiname = wifi.getSSID();
			oldwifiname = GDPreferencesUtils.getString(this,
					GDConstant.WIFISSID, "");
		}
		if (!"".equals(oldwifiname) &&
			!"".equals(wifiname) &&
			wifiname.equals(oldwifiname)) {
			boolean dosomeThing = GDLoginUtils.isloginSuccess(this);

			if (dosomeThing) {

				int loginResult = GDKeepUtils.DoKeep(this);

				// A first result of 200 or 13 gets exactly one more attempt; the second result is
				// used as is.
				if (200 == loginResult || 13 == loginResult) {
					loginResult = GDKeepUtils.DoKeep(this);
				}

				if (loginResult == 0) {
					return loginResult;
				}

			}
		}

		return 404;
	}

	/**
	 * Starts GDTimeService through startService with an explicit class, action and package.
	 * unBindService below builds the same intent and calls stopService, so the two always address
	 * the same service.
	 */
	public static void bindService() {
		Intent i = new Intent();
		i.setClass(mContext, GDTimeService.class);
		i.setAction("com.zalvilio.jscportal.TimeService");
		i.setPackage(mContext.getPackageName());
		mContext.startService(i);
	}

	public static void unBindService() {
		Intent i = new Intent();
		i.setClass(mContext, GDTimeService.class);
		i.setAction("com.zalvilio.jscportal.TimeService");
		i.setPackage(mContext.getPackageName());
		mContext.stopService(i);
	}

	//第一次请求返回 200 或 13 时重试一次
	private void loginoutAction(final int reason) {
		// Background logout for a given reason code, sending the stored ticket. It repeats the
		// request once on 200 or 13, and every outcome ends in outSameStep so the screen is
		// updated either way.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				String sid = GDPreferencesUtils.getString(mContext, GDConstant.TICKET, "");
				
				Logger.write("GDSDKCDCLogs", "GDMainUiActivity  loginoutAction  reason : " + reason);
				int loginoutResult = GDLoginOutUtils.DoLoginOut(reason, sid, GDMainUiActivity.this);
				
				if (200 == loginoutResult || 13 == loginoutResult) {
					loginoutResult = GDLoginOutUtils.DoLoginOut(reason, sid, GDMainUiActivity.this);
				}

				return loginoutResult;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// 0 goes straight to outSameStep. 14 first clears the logout-related preferences.
				// Any other code writes SID "0" and preTimeMillis 0, so domanyThing and gettime
				// will then treat the user as logged out.
				int loginoutResult = Integer.parseInt(result.toString());
				if (loginoutResult == 0) {
					outSameStep(reason);
				} else if (14 == loginoutResult) {
					GDLoginOutUtils.logoutRemoveSPdata(GDMainUiActivity.this);
					outSameStep(reason);
				} else {// 其他返回码，直接标记为下线
					GDPreferencesUtils.putString(GDMainUiActivity.this, "SID", "0");
					GDPreferencesUtils.putLong(GDMainUiActivity.this, "preTimeMillis", 0);
					outSameStep(reason);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
	}

	/**
	 * Reason 2 closes the Activity, while reasons 5 and 6 re-render it; every reason stops the
	 * time service.
	 */
	protected void outSameStep(int reason) {
		if (reason == 2) {
			finish();
		}
		if (reason == 6 || reason == 5) {
			
			updatepage();
		}
		unBindService();
	}

	/**
	 * Routes a message to m_Handler so the alert is shown on the main thread even when called from
	 * doInBackground.
	 */
	private void sendMsg(String msg) {
		Message msgMessage = new Message();
		msgMessage.what = GDConstant.Handler_ShowMessage;
		msgMessage.obj = msg;
		m_Handler.sendMessage(msgMessage);
	}

	/**
	 * Static counterpart that posts to the static mhandler, so code without an instance can still
	 * raise an alert through mContext.
	 */
	public static void ServiceSendMsg(String msg) {
		Message msgMessage = new Message();
		msgMessage.what = GDConstant.Handler_ShowMessage;
		msgMessage.obj = msg;
		mhandler.sendMessage(msgMessage);

	}

	/**
	 * Listens for GDConstant.Action_NetworkChanged; StateReceiver reacts to the DATA extra it
	 * carries.
	 */
	private void registerWifiReceiver() {
		m_Receiver = new StateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GDConstant.Action_NetworkChanged);
		registerReceiver(m_Receiver, intentFilter);// 注册广播,网络改变
	}
	
	/**
	 * Listens for GDConstant.Action_Termed, sent when the session ends in the background.
	 */
	private void registerServiceTermReceiver() {
		s_Receiver = new ServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GDConstant.Action_Termed);
		registerReceiver(s_Receiver, intentFilter);// 注册广播,
	}

	/**
	 * On a termination broadcast, stops the time service and re-renders, which shows the
	 * logged-out panel once SID or the network no longer match.
	 */
	class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			unBindService();//解绑
			updatepage();
		}

	}

	/**
	 * Reads the DATA extra and reacts to two values; any other value changes nothing.
	 */
	class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("DATA");

			if (data.equals("RSSI_CHANGED")) {
				
				updatepage();
			}

			// ZDCL_CHANGED resets the in-memory clock, so the following updatepage → gettime
			// starts timing again from the persisted value.
			if (data.equals("ZDCL_CHANGED")) {
				if (m_CounterTimer != null) {// 立即终止计时
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}
				
				preTimestamp = null;
				preTimeMillis = 0;
				
				updatepage();
			}

		}

	}

	private void findviewbyid() {

		// The factory must be set before setCurrentText, because the switcher's text views come
		// from it.
		mTextSwitcher = (TextSwitcher) findViewById(R.id.mTextSwitcher);
		mTextSwitcher.setFactory(new BaseTextSwitcherFactory());
		mTextSwitcher.setCurrentText("暂无公告");
		
		
		zhu_login_tv = (Button) findViewById(R.id.zhu_login_tv);//去登录
		zhu_nowifi_bt = (Button) findViewById(R.id.zhu_nowifi_bt);// 检测网络
		
		zhu_networkcheck_ll = (LinearLayout) findViewById(R.id.zhu_networkcheck_ll);//主界面 免费注册
		zhu_onlinemoney_ll = (LinearLayout) findViewById(R.id.zhu_onlinemoney_ll);//主界面 在线充值
		zhu_login_visible_ll = (LinearLayout) findViewById(R.id.zhu_login_visible_ll);//未登录状态的 最外层
		
		zhu_nowifi_tv = (TextView) findViewById(R.id.zhu_nowifi_tv);
		zhu_num_tv = (TextView) findViewById(R.id.zhu_num_tv);
		
		zhu_times_tv = (TextView) findViewById(R.id.zhu_times_tv);
		zhu_loginout_bt = (Button) findViewById(R.id.zhu_loginout_bt);//下线

		zhu_visible_ll = (LinearLayout) findViewById(R.id.zhu_visible_ll);// 在线状态的 最外层

		sdk_tool_tv = (TextView) findViewById(R.id.sdk_tool_tv);
		sdk_me_tv = (TextView) findViewById(R.id.sdk_me_tv);
		sdk_guide_tv = (TextView) findViewById(R.id.sdk_guide_tv);
		sdk_back_iv = (ImageView) findViewById(R.id.sdk_back_iv);

	}

	private void setonclick(){
		zhu_login_tv.setOnClickListener(this);
		zhu_networkcheck_ll.setOnClickListener(this);
		zhu_onlinemoney_ll.setOnClickListener(this);
		zhu_loginout_bt.setOnClickListener(this);

		sdk_tool_tv.setOnClickListener(this);
		sdk_me_tv.setOnClickListener(this);
		sdk_guide_tv.setOnClickListener(this);
		sdk_back_iv.setOnClickListener(this);
	}
	
	/**
	 * Every branch is a separate if, so each id is checked in turn; only the one that matches v
	 * acts.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sdk_back_iv) {
			finish();
		}

		if (v.getId() == R.id.sdk_tool_tv) {
			Intent intent = new Intent(this, GDToolFragment.class);
			startActivity(intent);
		}

		if (v.getId() == R.id.sdk_me_tv) {
			Intent intent = new Intent(this, GDMeFragment.class);
			startActivity(intent);
		}

		if (v.getId() == R.id.sdk_guide_tv) {
			Intent intent = new Intent(this, GDHlepGuideActivity.class);
			startActivity(intent);
		}


		if (v.getId() == R.id.zhu_login_tv) {
			getSpdata();
		}
		
		if (v.getId() == R.id.zhu_networkcheck_ll) {
			Intent intent = new Intent(this, GDFreeRegisterAccountActivity.class);
			startActivity(intent);
		}
		
		if (v.getId() == R.id.zhu_onlinemoney_ll) {
			Intent intent = new Intent(this, GDOnlineMoneyActivity.class);
			startActivity(intent);
		}

		if (v.getId() == R.id.zhu_loginout_bt) {
			loginoutAction();
		}

		// The description was set by mHandler_ as "url*title"; it is null until the first
		// announcement has been shown, so early taps do nothing.
		if (v.getId() == R.id.mTextSwitcher) {// 公告关联
			CharSequence description = v.getContentDescription();
			if (description != null) {
				String content = description.toString();
				// For "u*t", the link is "u" and the title is "t". The -1 limit keeps a trailing
				// empty field, so "u*" still yields index 1 as an empty title instead of throwing.
				String link = content.split("\\*")[0];
				String title = content.split("\\*", -1)[1];

				Bundle bundle = new Bundle();
				bundle.putString("title", title + "");
				bundle.putString("url", link + "");
				bundle.putString("moreurl", moreurl + "");

				Intent intent = new Intent(this, GDAnnouncementActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		}
	}

	/**
	 * Tries a silent login only when "ischeck" is true and both the stored UID and PID are
	 * non-empty; in every other case it opens GDLoginActivity. It also assigns m_SP, which tologin
	 * then writes to.
	 */
	private void getSpdata() {

		m_SP = getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);
		String username = m_SP.getString("UID", "");
		String pwd = m_SP.getString("PID", "");
		Boolean ischeck_boolean = m_SP.getBoolean("ischeck", false);

		if (ischeck_boolean) {// 记住密码

			if ("".equals(username) || "".equals(pwd)) {
				// 直接进登录界面
				Intent intent = new Intent(this, GDLoginActivity.class);
				startActivity(intent);
			} else {

				tologin(username, pwd);// 这是请求的 联网登录

			}
		} else {
			// 直接进登录界面
			Intent intent = new Intent(this, GDLoginActivity.class);
			startActivity(intent);
		}
	}

	//第一次请求返回 200 或 13 时重试一次
	private void loginoutAction() {
		// User-initiated logout with reason 1, showing the progress dialog while it runs. It
		// repeats once on 200 or 13, and each result code ends in gdOutSameStep.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String sid = GDPreferencesUtils.getString(mContext, GDConstant.TICKET, "");
				Logger.write("GDSDKCDCLogs", "GDMainUiActivity  loginoutAction  点击了下线按钮 ");

				int loginoutResult = GDLoginOutUtils.DoLoginOut(1, sid, GDMainUiActivity.this);
				if (200 == loginoutResult || 13 == loginoutResult) {
					loginoutResult = GDLoginOutUtils.DoLoginOut(1, sid, GDMainUiActivity.this);
				}
				return loginoutResult;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading();

			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				hideLoading();
				int loginoutResult = Integer.parseInt(result.toString());
				
				// Same mapping as the reason-based variant: 14 clears the logout preferences, and
				// other non-zero codes force SID "0" and preTimeMillis 0 before the logged-out
				// screen is shown.
				if (loginoutResult == 0) {
					gdOutSameStep();
				} else if (14 == loginoutResult) {
					GDLoginOutUtils.logoutRemoveSPdata(GDMainUiActivity.this);
					gdOutSameStep();
				} else {// 其他返回码，直接标记为下线
					GDPreferencesUtils.putString(GDMainUiActivity.this, "SID", "0");
					GDPreferencesUtils.putLong(GDMainUiActivity.this, "preTimeMillis", 0);
					gdOutSameStep();
				}
			}

		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}

	}

	/**
	 * Shows the logged-out panel directly instead of re-running updateStatus, and switches the ad
	 * space to "585".
	 */
	protected void gdOutSameStep() {
		
		Toast.makeText(GDMainUiActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
		// Clearing "iszdlj" together with stopping the service and timer resets all of the
		// in-memory and service state tied to the session.
		GDPreferencesUtils.putBoolean(GDMainUiActivity.this, "iszdlj", false);

		unBindService();
		if (m_CounterTimer != null) {// 立即终止计时
			m_CounterTimer.cancel();
			m_CounterTimer = null;
		}

		// Zeroing both clock fields means the next login starts counting from its own success
		// time.
		preTimeMillis = 0;
		preTimestamp = null;

		//退出时需要清零，以再次登录时重新计时
		zhu_login_visible_ll.setVisibility(View.VISIBLE);
		zhu_visible_ll.setVisibility(View.GONE);
		changenews("585");
		
	}
	
	private Thread thead = null;
	/**
	 * Off school Wi‑Fi, a thread first checks whether the device is online and fetches
	 * configuration if not, then opens GDOnlineMoneyActivity. On school Wi‑Fi the screen opens at
	 * once. The thread is kept in thead so onDestroy can interrupt it.
	 */
	private void waittimeToOpenMoney() {
		boolean sfxyw = GDDefaultUtils.isschoolwifi(GDMainUiActivity.this);
		if (!sfxyw) {
			thead = new Thread() {
				public void run() {
					boolean currentUrlOK = GDAuthCore.isOnLine("NWFmoney", GDMainUiActivity.this);

					if (!currentUrlOK) {// 不在线时候
						GDLoginParams.getUseFulurl(GDMainUiActivity.this);
					}

					Intent intent = new Intent(GDMainUiActivity.this,
							GDOnlineMoneyActivity.class);
					startActivity(intent);
				}

			};
			thead.start();
		} else {
			Intent intent = new Intent(GDMainUiActivity.this,
					GDOnlineMoneyActivity.class);
			startActivity(intent);
		}

	}

	private Thread rethead = null;

	/**
	 * Same pattern as waittimeToOpenMoney, but for GDFreeRegisterAccountActivity, with the thread
	 * kept in rethead.
	 */
	private void waittimeToOpenRegister() {
		boolean sfxyw = GDDefaultUtils.isschoolwifi(GDMainUiActivity.this);
		if (!sfxyw) {
			rethead = new Thread() {
				public void run() {
					boolean currentUrlOK = GDAuthCore.isOnLine("NWFregister", GDMainUiActivity.this);

					if (!currentUrlOK) {// 不在线时候
						GDLoginParams.getUseFulurl(GDMainUiActivity.this);
					}

					Intent intent = new Intent(GDMainUiActivity.this,
							GDFreeRegisterAccountActivity.class);
					startActivity(intent);
				}

			};
			rethead.start();

		} else {
			Intent intent = new Intent(GDMainUiActivity.this,
					GDFreeRegisterAccountActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Re-renders immediately from local state, then, when GDConstant.Version is true, the device
	 * is on Wi‑Fi and no check is running, starts the slower network check that may switch to the
	 * no-network page.
	 */
	private void updateStatus() {
		doinOncreat();
		
		try {
			if (GDConstant.Version) {
				// Skipping when check_Task is non-null prevents overlapping checks from repeated
				// onResume or broadcast calls.
				if (check_Task == null) {

					boolean iswifi = GDCheckNetActivity.isWIFIConnect(this);

					if (iswifi) {
						
						dosomethinggood();
						
					}
				}
			}

		} catch (Exception e) {
			Logger.write("GDSDKCDCLogs", "NetWorkFragment dosomethinggood Exception"); //打印出报错信息
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	};

	/**
	 * Synchronous render step: it stops at the no-network page when the network type is not 4, and
	 * otherwise hands over to domanyThing. Exceptions are only logged, so a failure leaves the
	 * current view as it was.
	 */
	private void doinOncreat() {
		try {
			int CurrentNetWork = GDMyTools.getNetWorkType(this);

			// Besides swapping the panels, this branch stops the clock and clears both time fields
			// so no stale time is shown later.
			if (CurrentNetWork != 4) {// 不是wifi
				zhu_login_visible_ll.setVisibility(View.VISIBLE);
				zhu_visible_ll.setVisibility(View.GONE);
				
				zhu_login_tv.setVisibility(View.GONE);
				zhu_nowifi_bt.setVisibility(View.VISIBLE);
				
				zhu_nowifi_tv.setText("你还没有连接校园网络，请先连接！");
				
				if (m_CounterTimer != null) {// 立即终止计时
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}
				
				preTimeMillis = 0;
				preTimestamp = null;
				
				//替换公告
				changenews("585");
				
				return;

			} else {
				domanyThing();
			}

		} catch (Exception e) {
			Logger.write("GDSDKCDCLogs", "NetWorkFragment updateStatus Exception"); //打印出报错信息
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	}

	/**
	 * Sets success to false only when GDAuthCore.isOnLine is true and one of these holds: the
	 * network type is not 4, GDWifiDefaultUtils.ishaveNet is false, or ishaveSpAndSsid is false.
	 * When isOnLine is false it may fetch configuration, but success stays true.
	 */
	private void dosomethinggood() {
		check_Task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {

				// Starts true, so only the explicit checks below can send the user to the
				// no-network page.
				boolean success = true;
				boolean currentUrlOk = GDAuthCore.isOnLine("NWFdstg",
						GDMainUiActivity.this);

				Logger.write("GDSDKCDCLogs", "GDMainUi GDAuthCore.isOnLine : " + currentUrlOk);

				if (currentUrlOk) {

					int result = GDMyTools.getNetWorkType(GDMainUiActivity.this);
					
					if (result == 4) {// 能联接上就是wifi
						boolean isHaveNet = GDWifiDefaultUtils
								.ishaveNet(GDMainUiActivity.this);

						if (!isHaveNet) {

							success = false;

						} else {
							boolean ishavespssid = GDWifiDefaultUtils
									.ishaveSpAndSsid(GDMainUiActivity.this);
							if (!ishavespssid) {

								success = false;
							}
						}

					} else {

						success = false;

					}

				} else {// 当前的地址不在线

					// Configuration is fetched only when the network cannot yet be confirmed as
					// school Wi‑Fi; the result still leaves success true.
					boolean sfxyw = GDDefaultUtils
							.isschoolwifi(GDMainUiActivity.this);

					if (!sfxyw) {// 还不能确认是校园网，就去取配置
						GDLoginParams.getUseFulurl(GDMainUiActivity.this);
					}

				}

				return success;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {

				// The background returns a Boolean, read back here through its string form.
				boolean issuccess = Boolean.parseBoolean(result.toString());

				Logger.write("GDSDKCDCLogs", "GDMainUi 是否是校园网 : " + issuccess);

				if (!issuccess) {
					nowifipage();
				}

				// Clearing the field lets the next updateStatus start a new check.
				check_Task = null;

			}

			@Override
			protected void onCancelled() {

				check_Task = null;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			check_Task.executeOnExecutor(executorService);
		} else {
			check_Task.execute();
		}
	}

	/**
	 * Same view changes and clock reset as the non-Wi‑Fi branch of doinOncreat; it is used when
	 * the background check fails.
	 */
	protected void nowifipage() {
		zhu_login_visible_ll.setVisibility(View.VISIBLE);
		zhu_visible_ll.setVisibility(View.GONE);
		
		zhu_login_tv.setVisibility(View.GONE);
		zhu_nowifi_bt.setVisibility(View.VISIBLE);
		
		zhu_nowifi_tv.setText("你还没有连接校园网络，请先连接！");
		
		if (m_CounterTimer != null) {// 立即终止计时
			m_CounterTimer.cancel();
			m_CounterTimer = null;
		}
		
		preTimeMillis = 0;
		preTimestamp = null;
		
		//替换公告
		changenews("585");
	}

	/**
	 * With SID "1" and a matching SSID, shows the online panel, shows the UID in zhu_num_tv and
	 * restarts the one-second clock with ad space "587". With SID "1" on another SSID, or any
	 * other SID, it shows the logged-out panel with ad space "585".
	 */
	protected void domanyThing() {
		String sid = GDPreferencesUtils.getString(this, "SID", "0");

		if (sid.equals("1")) {

			boolean iscomparessid = comparessid();

			// A different SSID than the one saved at login means this session does not belong to
			// the current network, so the clock is stopped.
			if (!iscomparessid) {
				//wifi名称不对时
				if (m_CounterTimer != null) {// 立即终止计时
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}
				
				preTimeMillis = 0;
				preTimestamp = null;
				
				zhu_login_visible_ll.setVisibility(View.VISIBLE);
				zhu_visible_ll.setVisibility(View.GONE);
				
				zhu_nowifi_bt.setVisibility(View.GONE);
				zhu_login_tv.setVisibility(View.VISIBLE);
				
				zhu_nowifi_tv.setText("您还没有登录，请先登录。");
				//公告的
				changenews("585");

			} else {
				
				// Any earlier task and timer are cancelled before new ones are created, so
				// repeated renders never leave two clocks running.
				zhu_login_visible_ll.setVisibility(View.GONE);
				zhu_visible_ll.setVisibility(View.VISIBLE);
				
				zhu_nowifi_bt.setVisibility(View.GONE);
				zhu_login_tv.setVisibility(View.VISIBLE);
				zhu_nowifi_tv.setText("您还没有登录，请先登录。");
				
				String shili = GDPreferencesUtils.getString(this, "UID", "");
				zhu_num_tv.setText(shili + " , ");
				

				if (m_CounterTask != null) {
					m_CounterTask.cancel();
					m_CounterTask = null;
				}

				if (m_CounterTimer != null) {
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}

				// The task runs on the Timer thread and cannot touch views, so it only posts
				// Handler_UpdateTimes for m_Handler to handle on the main thread.
				m_CounterTask = new TimerTask() {
					public void run() {
						sendStatus(GDConstant.Handler_UpdateTimes);// 改变时间

					}

				};

				m_CounterTimer = new Timer();
				// No initial delay and a 1000 ms period; updateTimes is also called directly so
				// the label is filled before the first tick arrives.
				m_CounterTimer.schedule(m_CounterTask, 0, 1000);

				updateTimes();//时间的

				changenews("587");

			}

		} else {// sid != 1的情况和nowifi 页面的情况一样
			// This branch cancels the timer but keeps the reference, unlike the other branches.
			if (m_CounterTimer != null) {// 立即终止计时
				m_CounterTimer.cancel();
			}
			
			preTimeMillis = 0;
			preTimestamp = null;
			
			zhu_login_visible_ll.setVisibility(View.VISIBLE);
			zhu_visible_ll.setVisibility(View.GONE);
			
			zhu_nowifi_bt.setVisibility(View.GONE);
			zhu_login_tv.setVisibility(View.VISIBLE);
			zhu_nowifi_tv.setText("您还没有登录，请先登录。");
			//替换公告
			changenews("585");

		}
	}

	/**
	 * Only fills preTimestamp when it is null. A stored preTimeMillis of 0 means timing has not
	 * started, so the current time is used; otherwise timing resumes from the stored login
	 * instant.
	 */
	private void gettime() {
		if (preTimestamp == null) {
			preTimeMillis = GDPreferencesUtils.getLong(this, "preTimeMillis", 0);
			if (preTimeMillis == 0) {// 证明还没有计时
				preTimestamp = new Timestamp(System.currentTimeMillis());
			} else {// 计时了 或者是之前计算时间的过程中
				preTimestamp = new Timestamp(preTimeMillis);
			}
		}
	}

	/**
	 * Fetches configuration when the device is not online; afterwards it loads announcements only
	 * if the network is now recognized as school Wi‑Fi, so getAdver will find a school id.
	 */
	private void DefaultConfig_net() {
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				boolean isRight = GDAuthCore.isOnLine("NWFdc", GDMainUiActivity.this);
				
				if (!isRight) {//不是在线状态
					GDLoginParams.getUseFulurl(GDMainUiActivity.this);
				}
				return 404;

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				boolean sfxyw = GDDefaultUtils.isschoolwifi(GDMainUiActivity.this);
				if (sfxyw) {
					getAdver();
				}

			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
	}

	/**
	 * Works only on Wi‑Fi. A stored schoolid loads announcements directly; a missing one (null
	 * default) first fetches configuration through DefaultConfig_net.
	 */
	private void getAdver() {
		String school_id = GDPreferencesUtils.getString(this, "schoolid", null);
		boolean iswifi = GDCheckNetActivity.isWIFIConnect(this);

		if (iswifi) {// 确认联网了 ,有学校id就取公告，没有就先取配置
			
			if (school_id != null) {
				queryannouncement(school_id + "");// 联网获取公告
			} else {
				DefaultConfig_net();
			}

		}

	}

	/**
	 * Silent login in one background task. It may log out first, then either reports the device as
	 * already online (222 or 202) or clears cached data, reloads configuration, checks the IP and
	 * the school network, requests a ticket and finally logs in. The code returned is handled in
	 * callbackRequest.
	 */
	private void tologin(final String mAccount ,final String mPassword) {

		m_Task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				int loginResult = GDAuthCode.UnknownError;

				try {
					
					// tologinOutAction blocks until its logout finishes, so the login below never
					// overlaps a pending logout.
					boolean isdterm = GDLoginOutUtils.isDoTerm(GDMainUiActivity.this);

					if(isdterm){
						tologinOutAction();
					}
					
					Logger.write("GDSDKCDCLogs", "NetWorkFragment aaa");
					
					// When already online, the code returns early with 222 if
					// GDDefaultUtils.IsHaveNet is true and 202 otherwise; callbackRequest shows
					// the matching error text.
					boolean isOnLine = GDAuthCore.isOnLine("NWFlogin", GDMainUiActivity.this);
					
					if(isOnLine){//已经在线状态
						boolean ischangewifi = GDDefaultUtils.IsHaveNet(GDMainUiActivity.this);
						
						if(ischangewifi){
							return 222;
						}else{
							return 202;
						}

					}else{

						// Stops the service and clears session and school caches before fetching a
						// fresh configuration, so the ticket request below uses current data.
						unBindService();

						GDLoginOutUtils.logoutRemoveSPdata(GDMainUiActivity.this);// 登录的话清除一次缓存
						GDLoginOutUtils.SchoolRemoveSPdata(GDMainUiActivity.this);// 清除上次学校的缓存
						GDLoginParams.getUseFulurl(GDMainUiActivity.this);// 先请求获取配置
						
						Logger.write("GDSDKCDCLogs", "NetWorkFragment bbb");
						//在DoTicket前校验ip
						
						if (GDLoginParams.checkip(GDMainUiActivity.this)) {

							boolean sfxyw = GDDefaultUtils.isschoolwifi(GDMainUiActivity.this);
							if (!sfxyw) {// 不在白名单内

								Logger.write("GDSDKCDCLogs", "不是校园wifi");
								
								faildefault();

							} else {// 只要是校园网了
								
								Logger.write("GDSDKCDCLogs", "NetWorkFragment 获取配置成功");

								GDLoginUtils.RemoveTicketSPdata(GDMainUiActivity.this);

								// The ticket preferences are cleared before each DoTicket call,
								// and a first result of 200 or 13 gets exactly one retry.
								loginResult = GDLoginUtils.DoTicket(mAccount, false, GDMainUiActivity.this);

								GDLoginUtils.seeTicketSPdata(GDMainUiActivity.this);

								if (200 == loginResult || 13 == loginResult) {
									GDLoginUtils.RemoveTicketSPdata(GDMainUiActivity.this);
									// 失败的话再取一次
									loginResult = GDLoginUtils.DoTicket(mAccount, false, GDMainUiActivity.this);

									GDLoginUtils.seeTicketSPdata(GDMainUiActivity.this);
								}
								
								Logger.write("GDSDKCDCLogs", "NetWorkFragment ccc result " + loginResult); 

								// Success is judged from the stored ticket state, not from
								// loginResult; on failure the text for that code is shown and the
								// code is returned.
								boolean dosomeThing = GDLoginUtils.isDoTicketSuccess(GDMainUiActivity.this);

								if (dosomeThing) {// ticket成功了

									loginResult = GDLoginUtils.DoLogin(mAccount, mPassword, "", GDMainUiActivity.this);
									//记住登录的状态
									GDLoginUtils.seeAuthSPdata(GDMainUiActivity.this);
									
									if (200 == loginResult || 13 == loginResult) {
										// 失败的话再取一次
										loginResult = GDLoginUtils.DoLogin(mAccount, mPassword, "", GDMainUiActivity.this);
										GDLoginUtils.seeAuthSPdata(GDMainUiActivity.this);
									}
									
									Logger.write("GDSDKCDCLogs", "NetWorkFragment eee result : " + loginResult);

									// As with the ticket, success is judged by
									// GDLoginUtils.isloginSuccess rather than by the returned
									// code.
									if (GDLoginUtils.isloginSuccess(GDMainUiActivity.this)) {
										SharedPreferences.Editor m_Editor = m_SP.edit();

										Account = mAccount;// 唯一区分账户;

										// SID "1" is the flag domanyThing and updateTimes check;
										// it is written through m_SP and becomes visible once
										// commit runs below.
										m_Editor.putString("SID", "1");// 登录成功的标识

										// The login instant is persisted so gettime can resume the
										// clock after the Activity or process restarts.
										preTimeMillis = System.currentTimeMillis();
										GDPreferencesUtils.putLong(GDMainUiActivity.this, "preTimeMillis", preTimeMillis);//第一次登录成功的时刻

										GDLoginParams.setwifiinfo(GDMainUiActivity.this);

										m_Editor.commit();
									} else {

										// Result 11061000 does not open the login screen; every
										// other failed result does.
										if (loginResult != 11061000) {
											// 登录失败
											Intent intent = new Intent(GDMainUiActivity.this, GDLoginActivity.class);
											startActivity(intent);
										}
									}

								} else {
									String desc = GDAuthCode.getErrorDesc(loginResult);
									sendMsg(desc);
								}
							}

						} else {
							Logger.write("GDSDKCDCLogs", "ip不一致");
							faildefault();
						}

					}

				} catch (Exception e) {
					Logger.write("GDSDKCDCLogs", "LoginActivity tologin Exception"); //打印出报错信息
					Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
				}
				
				// Paths that only show a message (IP mismatch, not school Wi‑Fi) and exceptions
				// return the initial GDAuthCode.UnknownError.
				return loginResult;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading();
			}

			@Override
			protected void onPostExecute(Object result) {
				callbackRequest(result);
			}

			@Override
			protected void onCancelled() {
				m_Task = null;
				hideLoading();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_Task.executeOnExecutor(executorService);
		} else {
			m_Task.execute();
		}

	}

	private AsyncTask<Object, Object, Object> m_Task = null;

	/**
	 * Shows the text for code 202 on the main thread through m_Handler.
	 */
	private void faildefault(){
		//直接弹框 不是校园wifi
		String desc = GDAuthCode.getErrorDesc(202);
		sendMsg(desc);
	}
	
	/**
	 * Runs on the main thread after tologin. NoError reports the login, uploads logs, starts the
	 * time service if SID is "1" and re-renders; 222 and 202 show their texts; other codes only
	 * close the dialog. Announcements are always refreshed and m_Task is cleared.
	 */
	private void callbackRequest(Object result) {
		Logger.write("GDSDKCDCLogs", "login callbackRequest : " + result); 

		hideLoading();

		int loginResult = Integer.parseInt(result.toString());
		if (loginResult == GDAuthCode.NoError) {
			
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			
			String schoolid = GDPreferencesUtils.getString(this, "schoolid", "");
			String popoid = GDPreferencesUtils.getString(this, "UID", "");
			sendPhoneMarketingData(this, schoolid+"", popoid+"");//推广渠道统计
			
			// This message makes m_Handler call GDAuthCore.uploadLog with Account, which tologin
			// has just set.
			sendStatus(GDConstant.Handler_NetworkChanged);
			
			String sid = GDPreferencesUtils.getString(this, "SID", "0");
			
			// The service starts only if the background login actually stored SID "1".
			if (sid.equals("1")) {
				bindService();
			}
			
			gettime();
			updateStatus();
			
		} else if(loginResult == 222){
			
			String desc = GDAuthCode.getErrorDesc(222);
			sendMsg(desc);
			
		} else if(loginResult == 202){
			
			String desc = GDAuthCode.getErrorDesc(202);
			sendMsg(desc);
			
		}
		// Runs for every result so the announcement and ad state follows the new school id.
		getAdver();
		m_Task = null;
	}

	/**
	 * Any exception from GDHttp.sendPhoneMarketingData is swallowed, so a failure here never
	 * affects the login result.
	 */
	private void sendPhoneMarketingData(Context context,String schoolID, String phoneNum) {
		try {
			GDHttp.sendPhoneMarketingData(context, schoolID, phoneNum);
		} catch (Exception e) {
		}
	}

	/**
	 * Static handler used by ServiceSendMsg; it shows alerts through the static mContext.
	 */
	private static Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == GDConstant.Handler_ShowMessage) {

				ServiceAlert(msg.obj.toString());
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Main-thread dispatcher for this instance: clock ticks, the recharge request (300), alerts
	 * and log upload. Each if is checked separately.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GDConstant.Handler_UpdateTimes) {
				updateTimes();
			} else if (msg.what == 300) {
				// Passes the stored UID, the Activity context and challengeSuccess to
				// GDMyTools.recharge.
				GDMyTools.recharge(GDPreferencesUtils.getString(
						GDMainUiActivity.this, "UID", ""), mContext,
						challengeSuccess);
			}

			if (msg.what == GDConstant.Handler_ShowMessage) {

				alert(msg.obj.toString());
			}

			if (msg.what == GDConstant.Handler_NetworkChanged) {
				GDAuthCore.uploadLog(GDMainUiActivity.this, Account);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Posts only a what code with no payload, which is enough for the tick and network-change
	 * messages.
	 */
	private void sendStatus(int statusCode) {
		Message msgMessage = new Message();
		msgMessage.what = statusCode;
		m_Handler.sendMessage(msgMessage);
	}

	/**
	 * Shows the time elapsed since preTimestamp as hours, minutes and seconds when SID is "1".
	 * With any other SID it writes an empty label, and it does nothing at all while preTimestamp
	 * is null.
	 */
	private void updateTimes() {
		
		try {


			if (zhu_times_tv != null&& preTimestamp != null) {
				StringBuilder showTime = new StringBuilder();
				
				String sid = GDPreferencesUtils.getString(this, "SID", "0");
				
				if (sid.equals("1")) {
					
					Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
					
					// Example: an elapsed 3,725,000 ms gives seconds 3725, hours 1, remainder 125,
					// minutes 2 and seconds 5.
					long seconds = (currentTimestamp.getTime() - preTimestamp.getTime()) / 1000;
					long hours = seconds / 3600;
					seconds = seconds % 3600;
					long minutes = seconds / 60;
					seconds = seconds % 60;

					// Values below 10 get a leading "0", so the example shows "01 时 02 分 05 秒 ".
					// Hours are not capped, so 100 hours shows as "100".
					showTime.append(hours > 9 ? hours : ("0" + hours)).append(" 时 ");
					showTime.append(minutes > 9 ? minutes : ("0" + minutes)).append(" 分 ");
					showTime.append(seconds > 9 ? seconds : ("0" + seconds)).append(" 秒 ");

				}

				// Writing the empty builder when SID is not "1" clears any time left over from the
				// last session.
				zhu_times_tv.setText(showTime.toString());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "NetWorkFragment updateTimes Exception"); 
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}
	}

	/**
	 * Uses the response only when "rescode" is "0" and "content" is a non-empty array. Each
	 * element becomes a map with "title" and "url", "moreurl" is stored, and the list is handed to
	 * autoScroll. Any other response leaves the current announcements as they were.
	 */
	private void parseJSON4(String s) {
		String strVesion, strTitle, strUrl, content;
		
		List<Map<String, Object>> data1 = null;// 公告
		
		try {
			JSONObject json = new JSONObject(s);
			strVesion = json.optString("rescode");
			
			if (strVesion.equals("0")) {

				JSONArray content2 = json.optJSONArray("content");
				
				if (content2 != null && content2.length() > 0) {

					data1 = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < content2.length(); i++) {
						strTitle = content2.optJSONObject(i).optString("title");
						strUrl = content2.optJSONObject(i).optString("url");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", strTitle);
						map.put("url", strUrl);

						data1.add(map);

					}
					content = json.optString("resinfo");
					moreurl = json.optString("moreurl");

					autoScroll(data1);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "NetWorkFragment parseJSON4 Exception"); 
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}

	}

	/**
	 * Rotates the given announcements in the TextSwitcher every 3 seconds. The click listener is
	 * set here, so announcement taps only work once a list has loaded.
	 */
	private void autoScroll(final List<Map<String, Object>> data) {

		mTextSwitcher.setInAnimation(this, R.anim.xjhui_gd_slide_in_top);
		mTextSwitcher.setOutAnimation(this, R.anim.xjhui_gd_slide_out_bottom);
		
		mTextSwitcher.setOnClickListener(this);
		// Removing queued messages and cancelling the old timer means that only one rotation feeds
		// the switcher when new announcements arrive.
		mHandler_.removeCallbacksAndMessages(null);

		if (m_ScrollTimer != null) {
			m_ScrollTimer.cancel();
		}
		final Timer timer = new Timer();
		m_ScrollTimer = timer;
		final int size = data.size();


		// The first item appears after 3000 ms, then every 3000 ms. For size 3, the posted indexes
		// run 0, 1, 2, 0 and so on.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// count is kept across lists. If a list of 5 stopped at count 4 and the new list
				// has size 2, this reset keeps data.get from going past the end.
				if (count >= size) {
					count = 0;
				}

				Message msg = mHandler_.obtainMessage();
				msg.arg1 = count;
				msg.obj = data.get(count);
				mHandler_.sendMessage(msg);

				count += 1;
				if (count >= size) {
					count = 0;
				}

			}

		}, 3000, 3000); // delay(延时)、period（间隔时间）
	}

	/**
	 * Posts the school id, the current time and a checksum to GDConstant.queryannouncement;
	 * parseJSON4 handles a successful response, while errors are ignored.
	 */
	private void queryannouncement(String school_id) {
		final long timestamp = System.currentTimeMillis();

		JSONObject json = new JSONObject();
		try {
			// The checksum input is the school id, then the timestamp, then a fixed suffix; school
			// "123" at time 1000 gives "1231000" followed by that suffix. Its MD5 is then
			// upper-cased.
			String mPASSWORD = new StringBuilder(school_id).append(timestamp).append("YOUR_AUTH_SALT").toString();
			
			authenticator = (Crypto.getMD5(mPASSWORD.getBytes())).toUpperCase();// MD5 大写作为校验串
			json.put("schoolid", school_id);
			json.put("authenticator", authenticator);
			json.put("timestamp", timestamp + "");
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.write("GDSDKCDCLogs", "NetWorkFragment queryannouncement Exception"); 
			Logger.write("GDSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("GDSDKCDCLogs", e.toString());
		}

		// The request body is the JSON built above; if building it failed, the fields added before
		// the failure are sent.
		GDHttpAsyncTask.post(GDConstant.queryannouncement, json.toString(),
				new GDHttpAsyncTask.CallBack() {

					@Override
					public void onSuccess(String result) {
						parseJSON4(result);
					}

					@Override
					public void onError(String error) {
					}
				}, false);
	}

	/**
	 * The switcher calls makeView for each of its two child views, so both get the same
	 * single-line, ellipsized, white 18-size style.
	 */
	private class BaseTextSwitcherFactory implements ViewSwitcher.ViewFactory {

		@Override
		public View makeView() {
			TextView textView = new TextView(GDMainUiActivity.this);

			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTextSize(18);
			textView.setTextColor(getResources().getColor(R.color.xjhui_gd_white));

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.leftMargin = 10;
			textView.setLayoutParams(layoutParams);

			return textView;
		}
	};

	/**
	 * Runs on the main thread for each rotation tick. It shows the title and stores "url*title" as
	 * the content description, which onClick splits back apart.
	 */
	private Handler mHandler_ = new Handler() {// 公告轮播的消息
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> post = (Map<String, Object>) msg.obj;
			String title = post.get("title").toString();
			String link = post.get("url").toString();

			// For url "u" and title "t" this stores "u*t".
			String content = link + "*" + title;

			mTextSwitcher.setText(title);
			mTextSwitcher.setContentDescription(content);
		}

	};

	/**
	 * Enables ad logging, initializes the ad manager with the key and secret, enables phone and
	 * location mode, then builds a new ad view. changenews calls it again each time the ad space
	 * changes.
	 */
	private void initnews() {

		AdManager.setLogMode(true);

		manager = AdManager.getInstance();
		manager.init(this, APP_KEY, APP_SECRET);
		manager.enablePhoneMode(this);
		manager.setLocationMode(this, true);

		initView();
	}
	
	/**
	 * Adds a fresh AdView for the current ADSPACE_ID and starts it with customData built from the
	 * stored schoolid and UID. The broadAcc part is added only when a schoolid exists.
	 */
	private void initView() {
		layoutnews = (RelativeLayout) findViewById(R.id.adview_layout);
		adView = new AdView(this, ADSPACE_ID, false, new AdSize(-1, -1));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutnews.addView(adView);
		adView.setCloseable(true);
		adView.setAdViewListener(new MyAdListener());

		String schoolid = GDPreferencesUtils.getString(this, "schoolid", "");
		String UID = GDPreferencesUtils.getString(this, "UID", "");
		if (!"".equals(schoolid) && schoolid != null) {
			customData = "tabSource=8&schoolId=" + schoolid + "&broadAcc=";
			if (!"".equals(UID) && UID != null) {
				customData = "tabSource=8&schoolId=" + schoolid + "&broadAcc="
						+ UID;
			}

		}

		adView.start(customData);
	}
	
	/**
	 * Only onReceiveAd acts; every other callback is empty.
	 */
	class MyAdListener implements AdViewListener {

		@Override
		public void onClickAd(int type, String type_param)
		{
		}

		@Override
		public void onClickAd()
		{

		}

		@Override
		public void onCloseAd()
		{

		}

		@Override
		public void onDisplayAd()
		{
		}

		@Override
		public void onReceiveAd(String adInfo)
		{

			// The ad view is made visible only once an ad has been received.
			adView.show();

		}

		@Override
		public void onReceiveFailed()
		{
		}
	}

	/**
	 * Removes the current ad view and rebuilds it for ad space newsid with up-to-date customData.
	 * Callers pass "585" for logged-out states and "587" for the online panel.
	 */
	private void changenews(String newsid) {

		layoutnews.removeAllViews();

		String schoolid = GDPreferencesUtils.getString(GDMainUiActivity.this, "schoolid", "");
		
		// When GDConstant.Version is false, the school id is forced to "111" whatever is stored.
		if(!GDConstant.Version){ 
			schoolid = "111";
		}
		
		String UID = GDPreferencesUtils.getString(GDMainUiActivity.this, "UID", "");
		if (!"".equals(schoolid) && schoolid != null) {
			customData = "tabSource=8&schoolId=" + schoolid + "&broadAcc=";
			if (!"".equals(UID) && UID != null) {
				customData = "tabSource=8&schoolId=" + schoolid + "&broadAcc="
						+ UID;
			}

		}
		
		// Must be set before initnews, because initView reads ADSPACE_ID when it creates the new
		// AdView.
		ADSPACE_ID = newsid;// 大厅的id

		initnews();

	}

	/**
	 * Static entry point that needs no Activity instance: it starts a logout only when the term
	 * flag is set for the given context, and any exception is printed and dropped.
	 */
	public static void portalDestroy(Context context) {

		boolean isDoTerm = GDLoginOutUtils.isDoTerm(context);
		if (isDoTerm) {
			try {
				DologinoutAction(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * Holds the running static logout task; it is cleared when the task finishes or is cancelled.
	 */
	static AsyncTask<Object, Object, Object> out_task = null;

	/**
	 * Logout with reason 1 for an outside caller; it repeats once on 200 or 13. Because there is
	 * no UI, the result only updates preferences.
	 */
	public static void DologinoutAction(final Context context) {
		out_task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String sid = GDPreferencesUtils.getString(context, GDConstant.TICKET, "");
				
				Logger.write("GDSDKCDCLogs", "GDMainUiActivity  DologinoutAction  掌大调用这里 ");
				
				int loginoutResult = GDLoginOutUtils.DoLoginOut(1, sid, context);
				
				if (200 == loginoutResult || 13 == loginoutResult) {
					loginoutResult = GDLoginOutUtils.DoLoginOut(1, sid, context);
				}

				return loginoutResult;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				// 0 changes nothing; 14 clears the logout preferences; any other code forces SID
				// "0" and preTimeMillis 0, as the on-screen logouts do.
				int loginoutResult = Integer.parseInt(result.toString());

				if (loginoutResult == 0) {

					
				} else if (14 == loginoutResult) {
					GDLoginOutUtils.logoutRemoveSPdata(context);
					
				} else {
					GDPreferencesUtils.putString(context, "SID", "0");
					GDPreferencesUtils.putLong(context, "preTimeMillis", 0);
					
				}
				out_task = null;
			}

			@Override
			protected void onCancelled() {
				out_task = null;
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			out_task.executeOnExecutor(executorService);
		} else {
			out_task.execute();
		}

	}

	/**
	 * Called from tologin's background thread to end an earlier session before logging in again.
	 * It clears the term flag only when the logout returns 0 or 14.
	 */
	private void tologinOutAction() {
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String sid = GDPreferencesUtils.getString(mContext, GDConstant.TICKET, "");
				Logger.write("GDSDKCDCLogs", "GDMainUiActivity  tologinOutAction ");
			
				int loginoutResult = GDLoginOutUtils.DoLoginOut(1, sid, GDMainUiActivity.this);
				
				if (200 == loginoutResult || 13 == loginoutResult) {
					loginoutResult = GDLoginOutUtils.DoLoginOut(1, sid, GDMainUiActivity.this);
				}

				return loginoutResult;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				int loginoutResult = Integer.parseInt(result.toString());

				Logger.write("GDSDKCDCLogs", "登录界面，点击登录按钮，调用下线接口，返回码是 ： "+loginoutResult);
				
				if (loginoutResult == 0) {
					GDLoginOutUtils.ClearisDoTerm(GDMainUiActivity.this);
				} else if (14 == loginoutResult) {
					GDLoginOutUtils.ClearisDoTerm(GDMainUiActivity.this);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
		try {
			// get() blocks the calling background thread until the logout completes, so tologin
			// continues only afterwards. Exceptions from the wait are printed and otherwise
			// ignored.
			task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

//后台网络中断下线，更新主界面接口
	private void updatepage(){
		// Refreshes this screen and, when GDMeFragment reports it is open, refreshes its phone
		// number as well; both receivers and the keep-alive and logout paths use this call.
		mainactivityTellHere();
		if(GDMeFragment.isMeOpen){
			GDMeFragment.initphonenum();
		}
		
	}	
	
	/**
	 * Reloads the clock start, refreshes announcements, then re-renders the status, in the same
	 * order as onResume.
	 */
	private void mainactivityTellHere(){
		gettime();

		getAdver();
		updateStatus();
		
	}
	
}
