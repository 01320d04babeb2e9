/*
 * Logs a device into a campus Wi-Fi portal, either on request from saved credentials or by
 * reconnecting on its own after the network drops. doAuthAction checks the stored flags and starts
 * a background task. That task may log off first, waits out a delay measured from the "sCTT"
 * timestamp, and, if the device is not already online, requests a ticket and then authenticates.
 * The task returns an integer code that AuthcallbackRequest turns into UI feedback and broadcasts
 * on the main thread. doAutoReconnect runs a similar ticket-then-auth path with the password saved
 * by a successful manual login. Two static task fields keep either flow from starting twice while
 * it is running.
 */
package com.zalvilio.xjhui.portal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalvilio.msgs.Shows;
import com.zalvilio.util.GDHelper;
import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.GDLoginActivity;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;

/**
 * 认证动作工具类
 */
@SuppressLint("NewApi")
public class GDAuthActionUtils {

	/**
	 * Non-null while a reconnect task is running, which makes doAutoReconnect skip; it is cleared
	 * in onPostExecute or onCancelled.
	 */
	private static AsyncTask<Object, Object, Object> mAutoConnectTask = null;
	/**
	 * Non-null while a manual login task is running; it is cleared in AuthcallbackRequest or
	 * onCancelled.
	 */
	private static AsyncTask<Object, Object, Object> auth_Task = null;

	/**
	 * Returns how long to wait before logging in, so that each attempt starts at least 5000 ms
	 * after the "sCTT" time. For example, 2000 ms elapsed gives 3000; 5000 or more, including the
	 * 9001 returned when no timestamp exists, gives 1; zero or negative gives the full 5000.
	 */
	public static long getCurrentAuthTime(Context paramContext) {
		long intervalTime = doCurrentAuthTime(paramContext);
		long sleepTime = 1000 * 5;
		if (intervalTime >= sleepTime)
			sleepTime = 1;
		else if (intervalTime > 0) {
			sleepTime -= intervalTime;
		}
		return sleepTime;
	}

	/**
	 * The default 666 marks the key as absent, so a stored value equal to 666 is also treated as
	 * missing.
	 */
	private static long doCurrentAuthTime(Context context) {

		long localTime = 666;
		long preTimeMillis = GDPreferencesUtils.getLong(context, "sCTT",
				localTime);

		if (preTimeMillis == localTime) {
			return 9001;
		}

		return System.currentTimeMillis() - preTimeMillis;
	}

	/** 认证动作 */
	public static void doAuthAction(Context paramContext, GDHelper sHelper) {

		// Credentials and the remember flag come straight from the "GDSDKCDCLogs" preferences
		// rather than through GDPreferencesUtils.
		SharedPreferences login_info = paramContext
				.getSharedPreferences("GDSDKCDCLogs",
						Context.MODE_PRIVATE);

		final String username = login_info.getString("UID", "");
		final String userpsd = login_info.getString("PID", "");
		final boolean ischeck = login_info.getBoolean("ischeck", false);

		// The login screen opens when the flag is off or either credential is empty.
		if (ischeck) {
			if ("".equals(username) || "".equals(userpsd)) {
				paramContext.startActivity(new Intent(paramContext, GDLoginActivity.class));
				return;
			}else{
				// While a task is already running, only the loading message is shown again and no
				// second task starts.
				if (auth_Task == null) {
					doAuthAction(username, userpsd, sHelper, paramContext,
							GDPreferencesUtils.getString(paramContext, "verificatecode", ""));
				}else{
					sHelper.showLoading("通讯中，请稍后...");
				}
			}

		} else {
			paramContext.startActivity(new Intent(paramContext, GDLoginActivity.class));
			return;
		}
	}

	private static void doAuthAction(final String username, final String userpsd,
			final GDHelper sHelper, final Context context, final String vertify_code) {

		// auth_Task is assigned before execution starts, so the guard holds as soon as this method
		// returns.
		auth_Task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sHelper.showLoading("通讯中，请稍后...");
				
			}
			
			@Override
			protected Object doInBackground(Object... params) {

				// last result code reached, returned if an exception interrupts the flow
				int result = 333;
				try {
					
					GDLogger.write("GDSDKCDCLogs", "doAuthAction 登录前，判断是否需要调用下线接口");
					// Logs off the previous session first when isDoTerm says it is needed.
					if (GDEveryThingsUtils.isDoTerm(context)) {
						GDTermActionUtils.FirstTermAction(context);
					}
					
					long sleepTime = GDAuthActionUtils.getCurrentAuthTime(context);
					GDLogger.write("GDSDKCDCLogs", "doAuthAction尝试获取配置前，先拖延多少毫秒 : " + sleepTime);
					// An interruption here goes to the catch block, which returns the initial code
					// 333.
					Thread.sleep(sleepTime);
					
					GDLogger.write("GDSDKCDCLogs", "doAuthAction尝试获取配置信息");
					// If the device is already online, login is skipped: the code is 991 when
					// isHaveNet is true, else 992.
					if (!GDAuthCore.isOnline("doAuthAction",context)) {

						// The offline path unbinds the service and clears stored session and
						// school data before fetching usable URLs for the new attempt.
						GDMainUiActivity.unBindService();
						
						GDEveryThingsUtils.logoutRemoveSPdata(context);
						GDEveryThingsUtils.SchoolRemoveSPdata(context);

						GDEveryThingsUtils.getUsefulUrl(context);

						if (GDEveryThingsUtils.checkip(context)) {
							if (GDEveryThingsUtils.isschoolwifi(context)) {

								GDLogger.write("GDSDKCDCLogs", "doAuthAction获取配置成功，请求ticket接口");

								int isDoTicketSuccess = GDTicketUtils.doTicket(context,
										username, false);
								result = isDoTicketSuccess;

								// Codes 200 and 13 are retried exactly once, and the second result
								// is final.
								if (isDoTicketSuccess == 200 || isDoTicketSuccess == 13) {
									isDoTicketSuccess = GDTicketUtils.doTicket(context,
											username, false);
									result = isDoTicketSuccess;
								}

								// Auth runs only when the ticket call returned 0 and
								// isDoTicketSuccess agrees.
								if (isDoTicketSuccess == 0 && GDEveryThingsUtils.isDoTicketSuccess(context)) {
									int isAuth = GDAuthUtils.doAuth(context, username,
											userpsd, vertify_code);
									result = isAuth;

									if (isAuth == 200 || isAuth == 13) {
										isAuth = GDAuthUtils.doAuth(context, username,
												userpsd, vertify_code);
										result = isAuth;
									}

									// On success, zdlj_password saves the password for
									// toAutoReconnect, and iscandozdcl enables doAutoReconnect.
									if (isAuth == 0 && GDEveryThingsUtils.isloginSuccess(context)) {
										GDPreferencesUtils.putString(context, "SID", "1");
										GDPreferencesUtils.putString(context, "zdlj_password", userpsd);
										long preTimeMillis = System.currentTimeMillis();
										GDPreferencesUtils.putLong(context, "preTimeMillis", preTimeMillis);
										GDPreferencesUtils.putBoolean(context, "iscandozdcl", true);
										GDPreferencesUtils.putBoolean(context, "isPortalNetwork", true);
										GDEveryThingsUtils.setwifiinfo(context);
									}else{
										// Any failure except 11061000 reopens the login screen.
										if (isAuth != 11061000) {
											context.startActivity(new Intent(context, GDLoginActivity.class));
										}
									}
									return isAuth;
								}else{
									if (isDoTicketSuccess != 11061000) {
										context.startActivity(new Intent(context, GDLoginActivity.class));
									}
								}
								return isDoTicketSuccess;
							}else{
								GDLogger.write("GDSDKCDCLogs", "doAuthAction不是校园wifi");
								// 992 is shared by "not campus Wi-Fi", "IP mismatch" and "offline
								// with no network".
								return 992;
							}
						}else{
							GDLogger.write("GDSDKCDCLogs", "doAuthAction的ip不一致");
							return 992;
						}
					}else {
						if (GDEveryThingsUtils.isHaveNet(context)) {
							return  991;
						}else{
							return  992;
						}
					}
					
				} catch (Exception e) {
					GDLogger.write("GDSDKCDCLogs", e, "doAuthAction Exception");
					// Returns the last code recorded: 333 before the first ticket call, otherwise
					// the latest ticket or auth result.
					return result;
				}
			}

			@Override
			protected void onPostExecute(Object result) {

				// Runs on the main thread, so the toast, broadcasts and service binding in the
				// callback happen there.
				AuthcallbackRequest(result, sHelper,context);
			}

			@Override
			protected void onCancelled() {
				sHelper.hideLoading();
				auth_Task = null;
			}

		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			auth_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
		} else {
			auth_Task.execute();
		}
	}
	
	/**
	 * Clears the guard and hides loading, then acts on the code. On 0 it either broadcasts
	 * PreventBrokenNetwork (the default) or shows a toast, then uploads data and logs, broadcasts
	 * STATE_CHANGED and rebinds the service. 991 and 992 broadcast their own state, and any other
	 * code gives no broadcast.
	 */
	private static void AuthcallbackRequest(Object result,
			GDHelper sHelper, Context context) {
		GDLogger.write("GDSDKCDCLogs", "doAuthAction callbackRequest : " + result);
		
		auth_Task = null;
		
		sHelper.hideLoading();
		
		int sI = Integer.parseInt(result.toString());
		
		if (sI == 0) {
			if (GDPreferencesUtils.getBoolean(context,"PreventBrokenNetwork", true)) {
				context.sendBroadcast(new Intent("com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE").putExtra("DATA", "PreventBrokenNetwork"));
			}else{
				Toast.makeText(context, "登录成功",
						Toast.LENGTH_SHORT).show();
			}
			

			GDAuthCore.sendPhoneMarketingData(context);
			GDAuthCore.uploadLog(context);
			Shows.setBroadcasts(context,"com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "STATE_CHANGED");
			GDMainUiActivity.bindService();
		}else if (sI == 991) {
			context.sendBroadcast(new Intent("com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE").putExtra("DATA", "991_CHANGED"));
			
		}else if (sI == 992) {
			context.sendBroadcast(new Intent("com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE").putExtra("DATA", "992_CHANGED"));
		}
	}

	/** 断网自动重连 */
	public static void doAutoReconnect(final Context context) {
		// Only a successful login sets iscandozdcl, while auto reconnect (iszdlj) defaults to
		// enabled.
		boolean ptalState = GDPreferencesUtils.getBoolean(context, "iscandozdcl", false);
		boolean zdlj = GDPreferencesUtils.getBoolean(context, "iszdlj", true);
		GDLogger.write("GDSDKCDCLogs", "doAutoReconnect status : " + ptalState);
		GDLogger.write("GDSDKCDCLogs", "doAutoReconnect auto reconnect : " + zdlj);

		if (ptalState && zdlj && mAutoConnectTask == null) {
			// Reconnects only when compareSSID matches the remembered network.
			if (GDEveryThingsUtils.compareSSID(context)) {
				GDLogger.write("GDSDKCDCLogs", "doAutoReconnect the last WiFi");
				toAutoReconnect(context);
			} 
		}
	}

	@SuppressLint("NewApi")
	private static void toAutoReconnect(final Context context) {

		mAutoConnectTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Object doInBackground(Object... params) {

				try {
					// Waits 3 s before probing; an interruption is logged and the task carries on.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					GDLogger.write("GDSDKCDCLogs", e, "toAutoReconnect InterruptedException");
				}
				
				// Being online already yields 1 whether or not isHaveNet is true; only the
				// isHaveNet case marks SID.
				if (GDAuthCore.isOnline("toAutoReconnect",context)) {
					GDLogger.write("GDSDKCDCLogs", "toAutoReconnect isOnline : true");

					if (GDEveryThingsUtils.isHaveNet(context)) {
						GDLogger.write("GDSDKCDCLogs", "toAutoReconnect isHaveNet : true");

						GDPreferencesUtils.putString(context, "SID", "1");
						
						return 1;
					} else {
						GDLogger.write("GDSDKCDCLogs", "toAutoReconnect isHaveNet : false");

						return 1;
					}
				} else {
					GDLogger.write("GDSDKCDCLogs", "toAutoReconnect isOnline : false");
					
					// The stored "ticket" value is used as the portal user name to log off the old
					// session before logging in again; this step is skipped when it is empty.
					String portal_user_name = GDPreferencesUtils.getString(context, "ticket",
							"");
					String username = GDPreferencesUtils.getString(context, "UID", "");
					
					if (!"".equals(portal_user_name)) {
						int term_result = GDTermUtils.doTerm(context, 1,
								username, portal_user_name);
						
						if (term_result == 200 || term_result == 13) {
							term_result = GDTermUtils.doTerm(context, 1,
									username, portal_user_name);
						}
						GDLogger.write("GDSDKCDCLogs", "toAutoReconnect term result : " + term_result);
					}

					GDEveryThingsUtils.SchoolRemoveSPdata(context);
					GDEveryThingsUtils.getUsefulUrl(context);

					String name = GDPreferencesUtils.getString(context, "UID", "");
					String pass = GDPreferencesUtils.getString(context, "zdlj_password", "");

					// Uses the UID and the zdlj_password saved by the last successful manual
					// login.
					return doTicketAndAuth(context, name, pass);
				}

			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				mAutoConnectTask = null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// 0 broadcasts success, 1 is only logged, and any other code (normally 2)
				// broadcasts failure.
				int is = Integer.parseInt(result.toString());
				if (is == 0) {
					GDLogger.write("GDSDKCDCLogs", "toAutoReconnect auth successfully");
					Shows.setBroadcasts(context,"com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "AUTO_RECONNECT_SUCCESSFULLY");
				}else if (is == 1) {
					GDLogger.write("GDSDKCDCLogs", "toAutoReconnect WiFi successfully");
				}else {
					GDLogger.write("GDSDKCDCLogs", "toAutoReconnect unsuccessfully");
					Shows.setBroadcasts(context,"com.zalvilio.campus.portalgd.gd.lib.ACTION_STATE", "AUTO_RECONNECT_UNSUCCESSFULLY");
				}
				mAutoConnectTask = null;
			}

		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			mAutoConnectTask.executeOnExecutor(GDMainUiActivity.gExecutorService);
		} else {
			mAutoConnectTask.execute();
		}
	}

	/**
	 * Returns 0 on success and 2 on every failure. Unlike the manual path, it skips checkip and
	 * isDoTicketSuccess and never opens the login screen.
	 */
	private static int doTicketAndAuth(Context context, String name,
			String password) {
		if (GDEveryThingsUtils.isschoolwifi(context)) {
			int ticketresult = GDTicketUtils.doTicket(context, name, false);
			if (ticketresult == 200 || ticketresult == 13) {
				ticketresult = GDTicketUtils.doTicket(context, name, false);
			}
			GDLogger.write("GDSDKCDCLogs", "toAutoReconnect ticket result : " + ticketresult);

			if (ticketresult == 0) {
				String code = GDPreferencesUtils.getString(context,
						"verificatecode", "");
				int authresult = GDAuthUtils.doAuth(context, name, password,
						code);
				if (authresult == 200 || authresult == 13) {
					authresult = GDAuthUtils.doAuth(context, name, password,
							code);
				}
				
				GDLogger.write("GDSDKCDCLogs", "toAutoReconnect auth result : " + authresult);
				
				if (authresult == 0) {
					// Success flags go to "GDSDKCDCLogs" through one editor, and commit() writes
					// them synchronously; preTimeMillis is stored separately through
					// GDPreferencesUtils.
					SharedPreferences login_info = context
							.getSharedPreferences("GDSDKCDCLogs",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor loginInfoEditor = login_info
							.edit();
					loginInfoEditor.putString("portal_user_password",
							password);
					loginInfoEditor.putString("SID",
							"1");
					loginInfoEditor.putBoolean("iscandozdcl", true);
					loginInfoEditor.putBoolean("isPortalNetwork", true);
					
					GDPreferencesUtils.putLong(context, "preTimeMillis", System.currentTimeMillis());
					
					loginInfoEditor.commit();
					return 0;
				}
			}
		}

		return 2;
	}
}
