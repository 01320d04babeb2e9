/*
 * Runs a campus network portal screen. It logs a user in with a ticket step followed by a login
 * step, keeps an existing session alive, logs out, and shows one of three panels: no Wi-Fi, login
 * form, or connected with an elapsed-time counter. Network calls run in AsyncTasks on a shared
 * ten-thread pool. Their results reach the main thread through onPostExecute or through m_Handler
 * messages. Session state lives in shared preferences: "SID" equal to "1" marks a session,
 * "UID"/"PID" hold the form values, and "preTimeMillis" holds the counter's start time.
 * mainactivityTellHere is the common refresh path, and TimeService is started after a successful
 * login or keep-alive and stopped on logout or forced termination.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.init.AppInitializer;
import com.zalvilio.http.Http;
import com.zalvilio.jscportal.TimeService;
import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.Logger;
import com.zalvilio.utils.MyTools;
import com.zalvilio.utils.PreferencesUtils;
import com.zalvilio.xjhui.auth.AuthCode;
import com.zalvilio.xjhui.auth.AuthCore;
import com.zalvilio.xjhui.loginUtils.DefaultUtils;
import com.zalvilio.xjhui.loginUtils.KeepUtils;
import com.zalvilio.xjhui.loginUtils.LoginOutUtils;
import com.zalvilio.xjhui.loginUtils.LoginParams;
import com.zalvilio.xjhui.loginUtils.LoginUtils;
import com.zalvilio.xjhui.loginUtils.WifiDefaultUtils;
import com.example.portalgd_lib.R;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * onClick dispatches the login, logout and back buttons by comparing the clicked view's id against
 * each one in turn.
 */
@SuppressLint("NewApi")
public class MainUiActivity extends Activity implements View.OnClickListener {

	/**
	 * Application context set by onCreate. The static helpers bindService, unBindService and
	 * comparessid read it, so they need onCreate to have run first; before that it is null.
	 */
	public static Context mContext = null;
	/**
	 * Every AsyncTask here runs on this pool from HONEYCOMB on, so up to ten can run at once.
	 * tologin holds one thread while the nested logout in tologinOutAction runs on another.
	 */
	public static final ExecutorService executorService = Executors
			.newFixedThreadPool(10);
	final String TAG = "MainUiActivity";

	private StateReceiver m_Receiver = null;// wifi监听广播
	private ServiceReceiver s_Receiver = null;// 服务被强制终止广播

	/**
	 * Ticks once a second only while the connected panel is shown. Every path cancels and nulls it
	 * before scheduling a new one or ending the session, so at most one counter runs.
	 */
	private Timer m_CounterTimer = null;
	private TimerTask m_CounterTask = null;

	private TextView am_tv;
	private ImageView about_app_back_iv;
	private LinearLayout zhu_login_visible_ll;
	private EditText network_login_user_et, network_login_pwd_et;
	private CheckBox network_login_eye_iv;
	private Button zhu_login_tv;
	private RelativeLayout nowifi_rl;
	private LinearLayout zhu_visible_ll;
	private TextView zhu_times_tv;
	private Button zhu_loginout_bt;

	/**
	 * Login start time in milliseconds; 0 means no start is known. preTimestamp is the counter's
	 * start, and null tells gettime to reload it from preferences.
	 */
	private long preTimeMillis = 0L;
	private Timestamp preTimestamp = null;

	private ProgressDialog progressDialog;

	/**
	 * Preferences file opened in initdata. It is assigned before initdata's setChecked call can
	 * fire the eye listener, which writes to it.
	 */
	SharedPreferences m_SP;

	@SuppressLint({ "NewApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.aaa);
		AppInitializer.init(MainUiActivity.this, "Esurfing");
		this.findviewbyid();
		this.setonclick();
		this.initdata();
		this.registerWifiReceiver();
		this.registerServiceTermReceiver();
		this.checkOnLine();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Shows.hideNotice(MainUiActivity.this, Constant.NoticeID_Icon);
		mainactivityTellHere();
	}

	@Override
	protected void onPause() {
		if (m_CounterTimer != null) {
			m_CounterTimer.cancel();
			m_CounterTimer = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(this.m_Receiver);
		unregisterReceiver(this.s_Receiver);
		hideLoading();
	}

	/**
	 * Static entry that works without an activity instance. It logs out with reason 1 only when
	 * LoginOutUtils.isDoTerm reports a pending termination, and errors are only printed.
	 */
	public static void portalDestroy(Context context) {
		if (LoginOutUtils.isDoTerm(context)) {
			try {
				DologinoutAction(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing without Wi-Fi. With Wi-Fi and isDoTerm set, it tries a keep-alive, which falls
	 * back to logout on failure; otherwise it only runs DefaultConfig.
	 */
	private void checkOnLine() {
		if (isWIFIConnect(MainUiActivity.this)) {
			if (LoginOutUtils.isDoTerm(MainUiActivity.this)) {
				doConnectOrLoginOut();
			} else {
				DefaultConfig();
			}
		}
	}

	private void setonclick() {
		zhu_login_tv.setOnClickListener(this);
		zhu_loginout_bt.setOnClickListener(this);
		about_app_back_iv.setOnClickListener(this);
		// Checked shows the password as plain text and unchecked masks it. The choice is saved
		// under "eyeischeck" so initdata can restore both the icon and the masking.
		network_login_eye_iv
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							network_login_eye_iv
									.setBackgroundResource(R.drawable.unvisible_eye);
							network_login_pwd_et
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());

						} else {
							network_login_eye_iv
									.setBackgroundResource(R.drawable.visible_eey);
							network_login_pwd_et
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());

						}
						m_SP.edit().putBoolean("eyeischeck", isChecked).commit();
					}
				});

	}

	/**
	 * Each id is tested separately. A logout tap is ignored while out_Task is non-null, so
	 * repeated taps during a logout start nothing new.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.zhu_login_tv) {
			loginAction();
		}

		if (v.getId() == R.id.zhu_loginout_bt) {
			if (out_Task == null) {
				loginoutAction();
			}
		}

		if (v.getId() == R.id.about_app_back_iv) {
			this.finish();
		}
	}

	/**
	 * An empty account is reported before an empty password. A login starts only when no m_Task is
	 * running, and callbackRequest or onCancelled clears it again.
	 */
	private void loginAction() {
		String account = network_login_user_et.getText().toString();
		String password = network_login_pwd_et.getText().toString();

		if ("".equals(account) || account == null) {
			Toast.makeText(MainUiActivity.this, "账号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(password) || password == null) {
			Toast.makeText(MainUiActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (m_Task == null) {
			tologin(account, password);
		}

	}

	/**
	 * Each field is non-null only while its task runs and is reset in that task's completion or
	 * cancel path, which makes it a guard against duplicate starts.
	 */
	private AsyncTask<Object, Object, Object> m_Task = null;
	private AsyncTask<Object, Object, Object> check_Task = null;
	private AsyncTask<Object, Object, Object> out_Task = null;
	/**
	 * Account of the last successful login in this activity; the Handler_NetworkChanged message
	 * uploads logs under it.
	 */
	String Account = "";

	/**
	 * The whole login sequence runs in doInBackground. The returned code is handed to
	 * callbackRequest on the main thread, and failures found in the background send their own
	 * message dialog through sendMsg.
	 */
	private void tologin(final String mAccount, final String mPassword) {
		m_Task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading();
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Returned unchanged when an exception occurs or no later step assigns a code.
				int result = AuthCode.UnknownError;
				try {

					// A pending termination is logged out first. tologinOutAction waits for that
					// request to finish, so the new ticket is requested afterwards.
					if (LoginOutUtils.isDoTerm(MainUiActivity.this)) {
						tologinOutAction();
					}

					String account = mAccount;
					String password = mPassword;

					// check if login now
					Logger.write("HNSDKCDCLogs", "NetWorkFragment aaa");

					// When already online, the task returns 222 if DefaultUtils.IsHaveNet holds
					// and 202 otherwise, and callbackRequest turns either code into a message.
					if (AuthCore.isOnLine("NWFlogin", MainUiActivity.this)) {

						if (DefaultUtils.IsHaveNet(MainUiActivity.this)) {
							return 222;
						}
						return 202;

					} else {
						// The offline path stops TimeService and clears stored logout and school
						// data before fetching the config URL, so the ticket and login below start
						// from cleared state.
						unBindService();

						LoginOutUtils.logoutRemoveSPdata(MainUiActivity.this);
						LoginOutUtils.SchoolRemoveSPdata(MainUiActivity.this);

						/************ 取配置开始 ************************/

						LoginParams.getUseFulurl(MainUiActivity.this);
						Logger.write("HNSDKCDCLogs", "NetWorkFragment bbb");

						// The IP check and the school Wi-Fi check must both pass; otherwise
						// faildefault reports the 202 message.
						if (LoginParams.checkip(MainUiActivity.this)) {
							if (DefaultUtils.isschoolwifi(MainUiActivity.this)) {

								Logger.write("HNSDKCDCLogs", "hnMainUi 获取配置成功");

								/******** 开始登陆 *********/
								String region = "";

								// Ticket data is cleared, requested and logged. When DoTicket
								// returns 200 or 13, the whole step is repeated once; for example,
								// 13 followed by 0 leaves result at 0.
								LoginUtils.RemoveTicketSPdata(MainUiActivity.this);
								result = LoginUtils.DoTicket(account,false, MainUiActivity.this);
								LoginUtils.seeTicketSPdata(MainUiActivity.this);

								if (result == 200
										|| 13 == result) {

									LoginUtils.RemoveTicketSPdata(MainUiActivity.this);
									result = LoginUtils.DoTicket(account,false, MainUiActivity.this);
									LoginUtils.seeTicketSPdata(MainUiActivity.this);

								}

								Logger.write("HNSDKCDCLogs",
										"NetWorkFragment ccc result " + result);

								Logger.write("HNSDKCDCLogs",
										"NetWorkFragment ddd result : " + result);

								// Ticket success is judged by isDoTicketSuccess from stored data,
								// not by result.
								if (LoginUtils.isDoTicketSuccess(MainUiActivity.this)) {

									// Logs in with an empty region and repeats once on 200 or 13,
									// the same way as the ticket step.
									result = LoginUtils.DoLogin(account,
											password, region,
											MainUiActivity.this);
									LoginUtils.seeAuthSPdata(MainUiActivity.this);

									if (result == 200
											|| 13 == result) {

										result = LoginUtils.DoLogin(account,
												password, region,
												MainUiActivity.this);
										LoginUtils
												.seeAuthSPdata(MainUiActivity.this);
									}

									Logger.write("HNSDKCDCLogs",
											"NetWorkFragment eee result : "
													+ result);

									// isloginSuccess decides whether preferences are written,
									// while the returned result decides what callbackRequest
									// shows.
									if (LoginUtils
											.isloginSuccess(MainUiActivity.this)) {

										SharedPreferences.Editor editor = m_SP
												.edit();

										if (LoginUtils
												.isloginSuccess(MainUiActivity.this)) {
											// SID "1" marks the session, and the account and
											// password are stored so initdata refills the form.
											// The counter restarts from now, and that time is
											// saved as preTimeMillis.
											Account = mAccount;
											editor.putString("SID", "1");
											editor.putString("UID", mAccount);
											editor.putString(
													"portal_user_password",
													mPassword);
											editor.putString("PID", mPassword);

											if (m_CounterTimer != null) {
												m_CounterTimer.cancel();
												m_CounterTimer = null;
											}

											// Nulling preTimestamp makes gettime reload it from
											// the preTimeMillis just saved.
											preTimestamp = null;
											preTimeMillis = System
													.currentTimeMillis();
											PreferencesUtils.putLong(MainUiActivity.this,
													"preTimeMillis",
													preTimeMillis);

											LoginParams
													.setwifiinfo(MainUiActivity.this);

										} else {
											editor.putString("SID", "0");
											editor.putString("UID", "");
											editor.putString("PID", "");
											editor.putString(
													"portal_user_password", "");
										}
										editor.commit();
									} else {

										// Code 11061000 gets no message; any other failed login
										// shows AuthCode.getErrorDesc text through the handler.
										if (result != 11061000) {
											String resultStr = AuthCode
													.getErrorDesc(result);
											sendMsg(resultStr);
										}
									}
								} else {
									// The ticket step failed, so the description of its last
									// result code is shown.
									String resultStr = AuthCode
											.getErrorDesc(result);
									sendMsg(resultStr);
								}

							} else {
								Logger.write("HNSDKCDCLogs", "不是校园wifi");
								faildefault();
							}
						} else {
							Logger.write("HNSDKCDCLogs", "ip不一致");
							faildefault();
						}
					}
					/************ 取配置结束 ************************/

				} catch (Exception e) {
					// Exceptions are only logged, and the task still returns whatever result held
					// at that point.
					Logger.write("HNSDKCDCLogs",
							"LoginActivity tologin Exception");
					Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
					Logger.write("HNSDKCDCLogs", e.toString());
					e.printStackTrace();
				}

				return result;
			}

			// Runs on the main thread, so callbackRequest may touch views.
			protected void onPostExecute(Object result) {
				callbackRequest(result);
			}

			@Override
			protected void onCancelled() {
				m_Task = null;
				hideLoading();
			}
		};

		// Before HONEYCOMB, plain execute is used; from HONEYCOMB on, the shared pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_Task.executeOnExecutor(executorService);
		} else {
			m_Task.execute();
		}
	}

	/**
	 * Shows the same 202 description used when already online without net access.
	 */
	private void faildefault() {
		String resultStr = AuthCode.getErrorDesc(202);
		sendMsg(resultStr);
	}

	/**
	 * The boxed Integer is parsed through toString. On AuthCode.NoError it shows a toast, sends
	 * marketing data, posts Handler_NetworkChanged for the log upload, starts TimeService when SID
	 * is "1", and refreshes the form, start time and panel. Codes 222 and 202 show a message; any
	 * other code shows nothing here because the background already reported it. m_Task is cleared
	 * last so the next login may start.
	 */
	private void callbackRequest(Object result) {
		Logger.write("HNSDKCDCLogs", "login callbackRequest : " + result);

		hideLoading();
		int resultCode = Integer.parseInt(result.toString());

		if (resultCode == AuthCode.NoError) {
			Toast.makeText(MainUiActivity.this, "登录成功", Toast.LENGTH_SHORT)
					.show();

			String schoolid = PreferencesUtils.getString(MainUiActivity.this,
					"schoolid", "");
			String account = PreferencesUtils.getString(MainUiActivity.this,
					"UID", "");

			sendPhoneMarketingData(MainUiActivity.this,
					"" + schoolid + "", "" + account + "");

			sendStatus(Constant.Handler_NetworkChanged);

			if (PreferencesUtils.getString(MainUiActivity.this, "SID", "0")
					.equals("1")) {
				bindService();
			}

			initdata();
			gettime();
			updateStatus();

		} else if (resultCode == 222) {
			String resultStr = AuthCode.getErrorDesc(222);
			sendMsg(resultStr);
		} else if (resultCode == 202) {
			String resultStr = AuthCode.getErrorDesc(202);
			sendMsg(resultStr);
		}

		m_Task = null;
	}

	private void sendPhoneMarketingData(Context context, String string,
			String account) {
		try {
			// Any exception is swallowed, so this call cannot change the login outcome.
			Http.sendPhoneMarketingData(context, string, account);
		} catch (Exception e) {
		}

	}

	/**
	 * 开启通信loading
	 */
	protected void loading() {
		// The dialog is created once and reused by later calls.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("通讯中，请稍后.");
		}
		progressDialog.show();
	}

	/**
	 * 关闭locading
	 */
	protected void hideLoading() {
		// Only dismisses when showing, so repeated calls, or calls before loading, do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs the config fetch on the pool; onPostExecute ignores the result.
	 */
	private void DefaultConfig() {

		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				return DefaultConfigInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
	}

	private int DefaultConfigInBackground() {
		// Fetches the config URL only when not online; both branches return 404.
		if (!AuthCore.isOnLine("MUAdefault", MainUiActivity.this)) {
			LoginParams.getUseFulurl(MainUiActivity.this);
			return 404;
		} else {
			return 404;
		}
	}

	/**
	 * A keep-alive is attempted only when the current SSID equals the stored Constant.WIFISSID,
	 * both are non-empty, and isloginSuccess holds. DoKeep is repeated once on 200 or 13. A 0 is
	 * returned as is and anything else becomes 404; for example, 13 then 0 returns 0.
	 */
	private int doConnectOrLoginOutInBackground() {
		String wiSSID = "";
		String psiSSID = "";

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// With no WifiInfo, both SSIDs stay empty and the check below fails.
		if(wifiInfo != null){
			wiSSID = wifiInfo.getSSID();
			psiSSID = PreferencesUtils.getString(MainUiActivity.this,Constant.WIFISSID, "");
		}

		if (!"".equals(psiSSID) && !"".equals(wiSSID)
				&& wiSSID.equals(psiSSID)) {

			if (LoginUtils.isloginSuccess(MainUiActivity.this)) {

				int result = KeepUtils.DoKeep(MainUiActivity.this);

				if (result == 200
						|| 13 == result) {
					result = KeepUtils.DoKeep(MainUiActivity.this);
				}

				if (result == 0) {
					return result;
				} else {
					return 404;
				}
			}

		}
		return 404;

	}

	/**
	 * Returns true only when the Wi-Fi NetworkInfo state reads "CONNECTED". Any exception is
	 * logged and yields false.
	 */
	public static boolean isWIFIConnect(Context mContext) {

		boolean result = false;
		try {

			String wifi = "";
			String net = "";

			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			wifi = mWifi.getState().toString();

			if (wifi.equals("CONNECTED")) {
				net = "Open";
			} else {
				net = "Close";
			}

			if ("Open".equals(net)) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.write("HNSDKCDCLogs",
					"CheckNetActivity isWIFIConnect Exception");
			Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs", e.toString());
		}

		return result;

	}

	/**
	 * On 0, TimeService is stopped and started again, and the counter is reset so gettime reloads
	 * the saved start before the refresh. On any other code with an SSID stored, it logs out with
	 * reason 5; with none stored, it only logs.
	 */
	private void doConnectOrLoginOut() {

		AsyncTask<Object, Object, Object> task1 = new AsyncTask<Object, Object, Object>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				return doConnectOrLoginOutInBackground();
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				int resultcode = Integer.parseInt(result.toString());

				if (resultcode == 0) {

					unBindService();

					bindService();

					if (m_CounterTimer != null) {
						m_CounterTimer.cancel();
						m_CounterTimer = null;
					}

					preTimestamp = null;

					mainactivityTellHere();

				} else {

					String psiSSID = PreferencesUtils.getString(
							MainUiActivity.this, Constant.WIFISSID, "");
					if ("".equals(psiSSID)) {
						Logger.write("HNSDKCDCLogs", "987哒");
					} else {
						loginoutAction(5);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task1.executeOnExecutor(executorService);
		} else {
			task1.execute();
		}
	}

	/**
	 * Starts, rather than binds, TimeService using an explicit class, action and own package. It
	 * uses the static mContext, so onCreate must have run.
	 */
	public static void bindService() {
		Intent intent = new Intent();
		intent.setClass(mContext, TimeService.class);
		intent.setAction("com.zalvilio.jscportal.TimeService");
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);
	}

	/**
	 * Stops the same TimeService intent that bindService starts; it also depends on mContext.
	 */
	public static void unBindService() {
		Intent intent = new Intent();
		intent.setClass(mContext, TimeService.class);
		intent.setAction("com.zalvilio.jscportal.TimeService");
		intent.setPackage(mContext.getPackageName());
		mContext.stopService(intent);
	}

	/** 注册Wifi广播接收者(1) */
	private void registerWifiReceiver() {
		// Broadcasts with Constant.Action_NetworkChanged reach StateReceiver, which refreshes the
		// panel.
		m_Receiver = new StateReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.Action_NetworkChanged);
		registerReceiver(m_Receiver, myIntentFilter);
	}

	/** 注册被强制终止广播接收者(1) */
	private void registerServiceTermReceiver() {
		// Constant.Action_Termed broadcasts reach ServiceReceiver, which stops TimeService and
		// refreshes.
		s_Receiver = new ServiceReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.Action_Termed);
		registerReceiver(s_Receiver, myIntentFilter);
	}

	/**
	 * Logs out with the given reason and the stored ticket, repeating once on 200 or 13. Every
	 * outcome ends in mainSameStep. Code 14 first clears stored logout data, and any other
	 * non-zero code sets SID to "0" and preTimeMillis to 0, so the next refresh shows the login
	 * form.
	 */
	private void loginoutAction(final int mreason) {

		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected Object doInBackground(Object... params) {

				String token = PreferencesUtils.getString(MainUiActivity.this,
						Constant.TICKET, "");

				Logger.write("HNSDKCDCLogs", "MainUiactivity  loginoutAction "
						+ " reason : " + mreason);
				int resultcode = LoginOutUtils.DoLoginOut(mreason, token,
						MainUiActivity.this);

				if (resultcode == 200
						|| 13 == resultcode) {
					resultcode = LoginOutUtils.DoLoginOut(mreason, token,
							MainUiActivity.this);
				}
				
				return resultcode;

			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				int resultcode = Integer.parseInt(result.toString());

				if (resultcode == 0) {

					mainSameStep(mreason);

				} else if (resultcode == 14) {

					LoginOutUtils.logoutRemoveSPdata(MainUiActivity.this);

					mainSameStep(mreason);
				} else {

					PreferencesUtils.putString(MainUiActivity.this, "SID", "0");
					PreferencesUtils.putLong(MainUiActivity.this,
							"preTimeMillis", 0l);

					mainSameStep(mreason);
				}

			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}

	}

	/**
	 * Reason 2 finishes the activity, and reasons 5 and 6 refresh the panel. TimeService is
	 * stopped for every reason; for example, doConnectOrLoginOut's reason 5 refreshes and then
	 * stops it.
	 */
	protected void mainSameStep(int mreason) {

		if (mreason == 2) {
			this.finish();
		}

		if (mreason == 6
				|| mreason == 5) {
			mainactivityTellHere();
		}

		unBindService();

	}

	/**
	 * Returns true only when the stored SSID and the current one are both non-empty and equal. A
	 * null WifiInfo leaves both empty and gives false.
	 */
	public static boolean comparessid() {

		String wiSSID = "";
		String psiSSID = "";

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		if(wifiInfo != null){
			wiSSID = wifiInfo.getSSID();
			psiSSID = PreferencesUtils.getString(mContext,
					Constant.WIFISSID, "");
		}

		if (!"".equals(psiSSID) && !"".equals(wiSSID)
				&& wiSSID.equals(psiSSID)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Routes the text through m_Handler, so the dialog is shown on the main thread even when
	 * called from doInBackground.
	 */
	private void sendMsg(String resultStr) {
		Message msg = new Message();
		msg.what = Constant.Handler_ShowMessage;
		msg.obj = resultStr;// 设置要显示的消息
		m_Handler.sendMessage(msg);
	}

	/** 处理消息(6) */
	class StateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			// Expects a DATA extra on each broadcast. Any value other than "RSSI_CHANGED" triggers
			// a full refresh.
			String data = intent.getStringExtra("DATA");

			if (!data.equals("RSSI_CHANGED")) {

				mainactivityTellHere();

			}

		}
	}

	class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// SID is not changed here, so after TimeService stops, the refresh picks its panel
			// from whatever preferences hold.
			Logger.write("HNSDKCDCLogs", "222 : " + "111");

			unBindService();
			mainactivityTellHere();
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on the main thread. The counter's TimerTask and background code post here, and each
	 * of the three message kinds is checked independently.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Constant.Handler_ShowMessage) {
				alert(msg.obj.toString());
			}

			if (msg.what == Constant.Handler_UpdateTimes) {
				updateTimes();
			}

			if (msg.what == Constant.Handler_NetworkChanged) {
				AuthCore.uploadLog(MainUiActivity.this, Account);
			}

			super.handleMessage(msg);
		}
	};

	boolean challengeSuccess = false;

	/**
	 * Shows the message in a dialog with a fixed title.
	 */
	private void alert(String msg) {
		Shows.alert(this, "校园光宽", msg);
	}

	/**
	 * Must run after setContentView. The password field is looked up by the id
	 * network_editTextPassword.
	 */
	private void findviewbyid() {
		am_tv = (TextView) findViewById(R.id.am_tv);
		about_app_back_iv = (ImageView) findViewById(R.id.about_app_back_iv);
		zhu_login_visible_ll = (LinearLayout) findViewById(R.id.zhu_login_visible_ll);
		network_login_user_et = (EditText) findViewById(R.id.network_login_user_et);
		network_login_pwd_et = (EditText) findViewById(R.id.network_editTextPassword);
		network_login_eye_iv = (CheckBox) findViewById(R.id.network_login_eye_iv);
		zhu_login_tv = (Button) findViewById(R.id.zhu_login_tv);
		nowifi_rl = (RelativeLayout) findViewById(R.id.nowifi_rl);
		zhu_visible_ll = (LinearLayout) findViewById(R.id.zhu_visible_ll);
		zhu_times_tv = (TextView) findViewById(R.id.zhu_times_tv);
		zhu_loginout_bt = (Button) findViewById(R.id.zhu_loginout_bt);
	}

	/**
	 * Opens the preferences, fills the form from "UID" and "PID", and restores the eye state.
	 * setChecked can fire the eye listener, which writes back the same value.
	 */
	private void initdata() {
		m_SP = getSharedPreferences("HNSDKCDCLogs", Context.MODE_PRIVATE);

		String account = m_SP.getString("UID", "");
		String password = m_SP.getString("PID", "");

		boolean ischeck = m_SP.getBoolean("eyeischeck", false);
		network_login_eye_iv.setChecked(ischeck);

		network_login_user_et.setText(account);
		network_login_pwd_et.setText(password);

		if (ischeck) {
			network_login_eye_iv
					.setBackgroundResource(R.drawable.unvisible_eye);
			network_login_pwd_et
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			network_login_eye_iv.setBackgroundResource(R.drawable.visible_eey);
			network_login_pwd_et
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}

	}

	/**
	 * Acts only when preTimestamp is null. A saved 0 starts the counter at the current time, so it
	 * shows zero; any other saved value becomes the start.
	 */
	private void gettime() {
		if (preTimestamp == null) {
			preTimeMillis = PreferencesUtils.getLong(MainUiActivity.this, "preTimeMillis",
					0l);
			if (preTimeMillis == 0) {
				preTimestamp = new Timestamp(System.currentTimeMillis());
			} else {
				preTimestamp = new Timestamp(preTimeMillis);
			}
		}
	}

	/**
	 * Picks the panel through doinOncreat.
	 */
	private void updateStatus() {
		doinOncreat();
	}

	// 处理Wifi是否可用
	private void doinOncreat() {

		try {
			// Any network type other than 4 shows the no-Wi-Fi panel and resets the counter.
			// Exceptions are only logged, so the panel stays as it was.
			if (MyTools.getNetWorkType(MainUiActivity.this) != 4) {

				nowifi_rl.setVisibility(View.VISIBLE);
				zhu_login_visible_ll.setVisibility(View.GONE);
				zhu_visible_ll.setVisibility(View.GONE);

				am_tv.setText("请登录");
				
				if (m_CounterTimer != null) {
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}

				preTimeMillis = 0l;
				preTimestamp = null;

			} else {

				domanyThing();
			}
		} catch (Exception e) {
			Logger.write("HNSDKCDCLogs", "NetWorkFragment doinOncreat Exception");
			Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs", e.toString());
		}
	}

	/**
	 * Exactly one panel ends up visible. SID "1" with a matching SSID shows the connected panel
	 * and counter; SID "1" on a different SSID, or any other SID, shows the login form with the
	 * counter reset.
	 */
	protected void domanyThing() {

		if (PreferencesUtils.getString(MainUiActivity.this, "SID", "0").equals(
				"1")) {

			// check ssid
			if (!comparessid()) {

				if (m_CounterTimer != null) {
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}

				preTimeMillis = 0l;
				preTimestamp = null;

				zhu_login_visible_ll.setVisibility(View.VISIBLE);
				zhu_visible_ll.setVisibility(View.GONE);
				nowifi_rl.setVisibility(View.GONE);
				am_tv.setText("请登录");
			} else {

				zhu_visible_ll.setVisibility(View.VISIBLE);
				zhu_login_visible_ll.setVisibility(View.GONE);
				nowifi_rl.setVisibility(View.GONE);

				String account = PreferencesUtils.getString(
						MainUiActivity.this, "UID", "");

				am_tv.setText("已连接");

				// The old task and timer are cancelled first so only one ticker posts updates. The
				// new one fires immediately and then every 1000 ms, and updateTimes fills the
				// label right away.
				if (m_CounterTask != null) {
					m_CounterTask.cancel();
					m_CounterTask = null;
				}

				if (m_CounterTimer != null) {
					m_CounterTimer.cancel();
					m_CounterTimer = null;
				}

				m_CounterTask = new TimerTask() {
					public void run() {
						sendStatus(Constant.Handler_UpdateTimes);
					}
				};

				m_CounterTimer = new Timer();
				m_CounterTimer.schedule(m_CounterTask, 0, 1000);

				updateTimes();

			}
		} else {

			if (m_CounterTimer != null) {
				m_CounterTimer.cancel();
				m_CounterTimer = null;
			}

			preTimeMillis = 0l;
			preTimestamp = null;

			zhu_login_visible_ll.setVisibility(View.VISIBLE);
			zhu_visible_ll.setVisibility(View.GONE);
			nowifi_rl.setVisibility(View.GONE);
			am_tv.setText("请登录");
		}
	}

	private void dosomethinggood() {

		check_Task = new AsyncTask<Object, Object, Object>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected Object doInBackground(Object... params) {

				boolean isschoolwifi = true;

				boolean isonLine = AuthCore.isOnLine("NWFdstg",
						MainUiActivity.this);

				Logger.write("HNSDKCDCLogs", "MainUi AuthCore.isOnLine : " + isonLine);

				if (isonLine) {
					if (MyTools.getNetWorkType(MainUiActivity.this) == 4) {
						if (WifiDefaultUtils
								.ishaveNet(MainUiActivity.this)) {
							isschoolwifi = WifiDefaultUtils
									.ishaveSpAndSsid(MainUiActivity.this);
						} else {
							isschoolwifi = false;
						}
					} else {
						isschoolwifi = false;
					}
				} else {

					if (!DefaultUtils.isschoolwifi(MainUiActivity.this)) {
						LoginParams.getUseFulurl(MainUiActivity.this);
					}
				}

				return isschoolwifi;
			}

			protected void onPostExecute(Object result) {

				boolean isschoolwifi = Boolean.parseBoolean(result.toString());

				Logger.write("HNSDKCDCLogs", "MainUi 是否是校园网 : " + isschoolwifi);

				if (!isschoolwifi) {
					nowifipage();
				}

				check_Task = null;
			}

			@Override
			protected void onCancelled() {
				check_Task = null;
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			check_Task.executeOnExecutor(executorService);
		} else {
			check_Task.execute();
		}
	}

	/**
	 * 发送计时消息
	 */
	private void sendStatus(int status) {
		// The message carries only what; the counter and the login callback use this to reach the
		// handler.
		Message msg = new Message();
		msg.what = status;
		m_Handler.sendMessage(msg);
	}

	/**
	 * 更新时间
	 */
	private void updateTimes() {

		try {

			if (zhu_times_tv != null && preTimestamp != null) {
				StringBuilder builder = new StringBuilder();

				if (PreferencesUtils.getString(MainUiActivity.this, "SID", "0")
						.equals("1")) {
					Timestamp curTimestamp = new Timestamp(
							System.currentTimeMillis());

					Long lt = (curTimestamp.getTime() - preTimestamp.getTime()) / 1000;
					Long hours = lt / 3600;
					Long minutes = (lt % 3600) / 60;
					Long second = lt % 3600 % 60;

					builder.append(hours > 9 ? hours : ("0" + hours))
							.append(" 时 ");
					builder.append(minutes > 9 ? minutes : ("0" + minutes))
							.append(" 分 ");
					builder.append(second > 9 ? second : ("0" + second)).append(
							" 秒 ");
				}
				zhu_times_tv.setText(builder.toString());

			}

		} catch (Exception e) {
			e.printStackTrace();

			Logger.write("HNSDKCDCLogs", "NetWorkFragment updateTimes Exception");
			Logger.write("HNSDKCDCLogs", Logger.getStackElement(e));
			Logger.write("HNSDKCDCLogs", e.toString());
		}
	}

	protected void nowifipage() {
		zhu_login_visible_ll.setVisibility(View.GONE);
		zhu_visible_ll.setVisibility(View.GONE);
		nowifi_rl.setVisibility(View.VISIBLE);

		am_tv.setText("请登录");

		if (m_CounterTimer != null) {
			m_CounterTimer.cancel();
			m_CounterTimer = null;
		}

		preTimeMillis = 0l;
		preTimestamp = null;
	}

	/**
	 * A user logout always uses reason 1 and shows the loading dialog. Every result code ends in
	 * sameoutStep, so the screen shows logged out. Code 14 clears stored logout data, and any
	 * other non-zero code resets SID and preTimeMillis first.
	 */
	private void loginoutAction() {
		out_Task = new AsyncTask<Object, Object, Object>() {

			protected void onPreExecute() {
				super.onPreExecute();
				loading();
			};

			@Override
			protected Object doInBackground(Object... params) {

				String token = PreferencesUtils.getString(MainUiActivity.this,
						Constant.TICKET, "");

				Logger.write("HNSDKCDCLogs", "MainUiactivity  loginoutAction  点击下线按钮");
				int resultcode = LoginOutUtils.DoLoginOut(
						1, token, MainUiActivity.this);

				if (resultcode == 200
						|| 13 == resultcode) {
					resultcode = LoginOutUtils.DoLoginOut(
							1, token, MainUiActivity.this);
				}

				return resultcode;
			}

			protected void onPostExecute(Object result) {

				int resultcode = Integer.parseInt(result.toString());

				if (resultcode == 0) {

					sameoutStep();

				} else if (resultcode == 14) {

					LoginOutUtils.logoutRemoveSPdata(MainUiActivity.this);

					sameoutStep();
				} else {

					PreferencesUtils.putString(MainUiActivity.this, "SID", "0");
					PreferencesUtils.putLong(MainUiActivity.this,
							"preTimeMillis", 0l);

					sameoutStep();
				}

				out_Task = null;
				hideLoading();

			};

			@Override
			protected void onCancelled() {
				out_Task = null;
				hideLoading();
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			out_Task.executeOnExecutor(executorService);
		} else {
			out_Task.execute();
		}
	}

	/**
	 * Holds the running static logout task and is reset when that task completes or is cancelled.
	 */
	static AsyncTask task;

	/**
	 * Same logout and retry as loginoutAction() but with no UI, only preference changes. A 0
	 * result leaves preferences untouched here; 14 clears logout data; other codes set SID to "0"
	 * and preTimeMillis to 0.
	 */
	public static void DologinoutAction(final Context context) {
		task = new AsyncTask<Object, Object, Object>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {

				String token = PreferencesUtils
						.getString(context, Constant.TICKET, "");

				Logger.write("HNSDKCDCLogs", "MainUiactivity  DologinoutAction "
						+ " 被掌大调用的  ");

				int resultcode = LoginOutUtils.DoLoginOut(
						1, token, context);

				if (resultcode == 200
						|| 13 == resultcode) {
					resultcode = LoginOutUtils.DoLoginOut(
							1, token, context);
				}

				return resultcode;

			}

			protected void onPostExecute(Object result) {

				int resultcode = Integer.parseInt(result.toString());

				if (resultcode != 0) {

					if (resultcode == 14) {
						LoginOutUtils.logoutRemoveSPdata(context);
					} else {
						PreferencesUtils.putString(context, "SID", "0");
						PreferencesUtils.putLong(context, "preTimeMillis", 0l);
					}

				}
				task = null;
				
			};

			@Override
			protected void onCancelled() {
				task = null;
			}

		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
	}

	/**
	 * Resets the view to the logged-out state: it stops TimeService and the counter, clears the
	 * start time, and shows the login form.
	 */
	protected void sameoutStep() {
		Toast.makeText(MainUiActivity.this, "退出成功", Toast.LENGTH_SHORT).show();

		unBindService();

		if (m_CounterTimer != null) {
			m_CounterTimer.cancel();
			m_CounterTimer = null;
		}

		preTimeMillis = 0l;
		preTimestamp = null;

		zhu_login_visible_ll.setVisibility(View.VISIBLE);
		zhu_visible_ll.setVisibility(View.GONE);
		nowifi_rl.setVisibility(View.GONE);
		am_tv.setText("请登录");
	}

	/**
	 * Order matters: initdata loads preferences, and gettime sets preTimestamp before updateStatus
	 * starts the counter that reads it.
	 */
	public void mainactivityTellHere() {
		initdata();
		gettime();
		updateStatus();
	}

	/**
	 * Called from tologin's background thread. The logout runs on another pool thread, and this
	 * thread waits for it with get().
	 */
	private void tologinOutAction() {
		
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {

				String token = PreferencesUtils.getString(MainUiActivity.this,
						Constant.TICKET, "");
				

				Logger.write("HNSDKCDCLogs", "MainUiactivity  tologinOutAction " + " 用在点击上线登录按钮 ");

				int resultcode = LoginOutUtils.DoLoginOut(
						1, token, MainUiActivity.this);

				if (resultcode == 200
						|| 13 == resultcode) {
					resultcode = LoginOutUtils.DoLoginOut(
							1, token, MainUiActivity.this);
				}

				return resultcode;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				int resultcode = Integer.parseInt(result.toString());

				Logger.write("HNSDKCDCLogs", "tologinOutAction resultcode : " + resultcode);

				// Only 0 or 14 clears the isDoTerm flag.
				if (resultcode == 0
						|| resultcode == 14) {
					LoginOutUtils.ClearisDoTerm(MainUiActivity.this);
				}

			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executorService);
		} else {
			task.execute();
		}
		// get() returns once doInBackground has produced its code. onPostExecute, which clears
		// isDoTerm, is posted to the main thread separately and can run later. Exceptions from get
		// are only printed.
		try {
			task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
